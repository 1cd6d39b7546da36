/*
 * Shows the app's HTML content in a WebView with JavaScript and file access enabled, rendering a
 * BalthazarWebViewTemplate asset with mustache data and loading it under an optional fixed base
 * URL. In an Activity, each template load installs a new BalthazarWebClient that shows full-screen
 * custom views over the activity's root view, switching portrait to landscape and turning the
 * status bar black, and restores both when hidden. Back presses and detaching are routed to that
 * client, and scroll changes go to an optional listener.
 */
package com.jaldevan.balthazar.android.ui.core.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jaldevan.balthazar.android.utils.MustacheUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;

/**
 * Balthazar WebView. Load our html main template and compute parameters.
 */

public class BalthazarWebView extends WebView {

    /**
     * Base URL used for relative links in loaded HTML only after setJaldeVanAsBaseUrl is
     * called; otherwise htmlBaseUrl stays null.
     */
    private static final String NOMAD_EDUCATION_BASE_URL = "https://learning.example";

    private static final boolean DEBUG_REMOTE = false;

    /**
     * Passed as the base URL on every loadHtml call; set only by setJaldeVanAsBaseUrl.
     */
    private String htmlBaseUrl = null;

    /**
     * Read when loadMustacheTemplate creates the chrome client, so it must be set before loading
     * for that client to report full-screen changes.
     */
    private OnVideoFullScreenListener onVideoFullScreenChangedListener;

    /**
     * Replaced on each loadMustacheTemplate in an Activity context and null otherwise, in which
     * case onBackPressed returns false.
     */
    private BalthazarWebClient chromeClient;

    private OnWebviewScrollChangeListener onWebviewScrollChangedListener;

    public BalthazarWebView(Context context) {
        super(context);
        initView(context);
    }

    public BalthazarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BalthazarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BalthazarWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void loadMustacheTemplate(BalthazarWebViewTemplate template, Object data) {

       // The template file is looked up under the MathJax/ folder, e.g. COURSE renders
       // MathJax/template_math.html with data.
       String html = MustacheUtils.computeHtmlString(getContext(), "MathJax/" + template.getHtmlFileName(), data);

        // The client needs an Activity for orientation, status bar and root view access, so other
        // contexts get no full-screen support.
        if (getContext() instanceof Activity) {
            chromeClient = new BalthazarWebClient(UIUtils.getActivityContext(getContext()), onVideoFullScreenChangedListener);
            setWebChromeClient(chromeClient);
        }


       // The rendered page goes through MustacheUtils.useImgsFromCache before it is loaded.
       loadHtml(MustacheUtils.useImgsFromCache(getContext(), html));
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(htmlBaseUrl, html, "text/html", "utf-8", "about:blank");
    }

    public void setJaldeVanAsBaseUrl() {
        this.htmlBaseUrl = NOMAD_EDUCATION_BASE_URL;
    }

    public void evaluateJavascriptCompat(String script) {
        // KitKat and later evaluate the script directly with no result callback; older versions
        // run it by loading a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection NewApi
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The client releases its activity reference and is unset from the view; the chromeClient
        // field itself is kept.
        if (chromeClient != null) {
            chromeClient.onDestroy();
        }

        this.setWebChromeClient(null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (onWebviewScrollChangedListener != null) {
            onWebviewScrollChangedListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public void setOnWebviewScrollChangedListener(OnWebviewScrollChangeListener onWebviewScrollChangedListener) {
        this.onWebviewScrollChangedListener = onWebviewScrollChangedListener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(Context context) {

        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
     }


    public boolean onBackPressed() {
        // True only when a client exists and had a custom view showing, which it has just hidden.
        return chromeClient != null && chromeClient.onBackPressed();

    }

    public void setOnVideoFullScreenChangedListener(OnVideoFullScreenListener onVideoFullScreenChangedListener) {
        this.onVideoFullScreenChangedListener = onVideoFullScreenChangedListener;
    }

    public interface OnWebviewScrollChangeListener {
        void onScrollChange(View view, int l, int t, int oldl, int oldt);
    }

    public interface OnVideoFullScreenListener {
        void onVideoFullScreenChanged(boolean isFullscreen);
    }

    /**
     * Tracks at most one custom view at a time in mCustomView, together with the orientation and
     * status bar colour to restore when it is hidden.
     */
    public static class BalthazarWebClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalStatusBarColor;
        private Activity activity;
        private final OnVideoFullScreenListener fullScreenListener;


        BalthazarWebClient(Activity activity, OnVideoFullScreenListener fullScreenListener) {
            this.activity = activity;
            this.fullScreenListener = fullScreenListener;
        }

        @Override
        public void onHideCustomView() {
            UIUtils.getActivityRootView(activity).removeView(mCustomView);
            mCustomView = null;

            // Exceptions from setRequestedOrientation are swallowed so the status bar, callback
            // and listener steps still run.
            try {
                activity.setRequestedOrientation(mOriginalOrientation);
            } catch (Exception ignored) {

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.getWindow().setStatusBarColor(mOriginalStatusBarColor);
            }

            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }

            mCustomViewCallback = null;

            if (fullScreenListener != null) {
                fullScreenListener.onVideoFullScreenChanged(false);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A show request while a view is already shown hides the current one and returns
            // without adding the new view.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            mCustomView = view;
            mOriginalOrientation = activity.getRequestedOrientation();
            mCustomViewCallback = callback;
            mCustomView.setBackgroundColor(Color.BLACK);

            UIUtils.getActivityRootView(activity).addView(mCustomView, new FrameLayout.LayoutParams(-1, -1));

            // The previous status bar colour is saved and restored only on Android O and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mOriginalStatusBarColor = activity.getWindow().getStatusBarColor();
                activity.getWindow().setStatusBarColor(Color.parseColor("#000000"));
            }

            // Landscape is forced only from portrait and only when the view's simple class name
            // does not end with FullScreenView.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !mCustomView.getClass().getSimpleName().endsWith("FullScreenView")) {
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Exception ignored) {

                }
            }

            if (fullScreenListener != null) {
                fullScreenListener.onVideoFullScreenChanged(true);
            }

        }

        boolean onBackPressed() {
            if (mCustomView != null) {
                onHideCustomView();
                return true;
            }

            return false;
        }

        void onDestroy() {
            activity = null;
        }

    }
}
