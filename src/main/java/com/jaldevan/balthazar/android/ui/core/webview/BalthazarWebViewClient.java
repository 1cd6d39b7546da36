/*
 * Decides, for each link followed in the app's webviews, whether the WebView loads it or the app
 * takes it over. App-scheme links are swallowed here, so subclasses read them first and then call
 * this method. Http(s), mailto and tel links go to the weakly held listener: image paths to its
 * image viewer, everything else to an outside intent. Any other scheme is left to the WebView, and
 * the listener also hears when a page finishes.
 */
package com.jaldevan.balthazar.android.ui.core.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Client of the app's webviews: links to images open the image viewer, other web links leave the
 * app, and links in the app scheme are kept for subclasses. The listener is held weakly.
 */
public class BalthazarWebViewClient extends WebViewClient {

    /**
     * Links written by the HTML templates to call back the app.
     */
    protected static final String APP_SCHEME = "sampleapp-sampleapp://sampleapp.example/";

    private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg", ".gif", ".webp", ".svg"};

    public interface WebViewClientListener {
        void launchUrlIntent(String url);

        void openImageUrl(String imageUrl);

        void onPageFinishedLoading();
    }

    /**
     * Every use goes through get() and skips the call once the listener has been collected.
     */
    protected final WeakReference<WebViewClientListener> webViewClientListener;

    public BalthazarWebViewClient(WebViewClientListener listener) {
        this.webViewClientListener = new WeakReference<>(listener);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewClientListener listener = webViewClientListener.get();
        if (listener != null) {
            listener.onPageFinishedLoading();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith(APP_SCHEME)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        // Schemes starting with "http" cover both http and https; any other scheme, or a link with
        // none, returns false so the WebView loads it itself.
        if (scheme == null || !(scheme.startsWith("http") || "mailto".equals(scheme) || "tel".equals(scheme))) {
            return false;
        }
        WebViewClientListener listener = webViewClientListener.get();
        if (listener != null) {
            if (isImageUrl(url)) {
                listener.openImageUrl(url);
            } else {
                listener.launchUrlIntent(url);
            }
        }
        // True even when the listener is gone, so the WebView never opens these links itself.
        return true;
    }

    private static boolean isImageUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.ENGLISH);
        for (String extension : IMAGE_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
