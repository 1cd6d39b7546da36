/*
 * Web view client that checks each URL for the app scheme followed by oxfordBannerClicked and
 * calls onOxfordBannerClicked on a match. Every URL, matching or not, is then handed to the base
 * client.
 */
package com.jaldevan.balthazar.android.ui.core.webview

import android.webkit.WebView

/**
 * Course client that also reports clicks on the Oxford banner of the Bristol/Oxford template.
 */
class BalthazarCourseOxfordWebViewClient(listener: OxfordWebViewClientListener) : BalthazarWebViewClient(listener) {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // This is a prefix match, so text after the name still matches. A null listener skips the
        // callback.
        if (url.startsWith(APP_SCHEME + OXFORD_BANNER_CLICKED)) {
            (webViewClientListener.get() as OxfordWebViewClientListener?)?.onOxfordBannerClicked()
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    interface OxfordWebViewClientListener : BalthazarWebViewClient.WebViewClientListener {

        fun onOxfordBannerClicked()
    }

    companion object {
        private const val OXFORD_BANNER_CLICKED = "oxfordBannerClicked"
    }
}
