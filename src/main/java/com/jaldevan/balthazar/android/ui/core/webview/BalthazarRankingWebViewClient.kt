/*
 * A web view client that watches for links in an app-specific URL scheme. When the part after the
 * scheme prefix starts with the ranking keyword, it tells its listener to open the schools
 * ranking. Every URL, whether it matches or not, still goes through the base class's handling, and
 * that result is returned.
 */
package com.jaldevan.balthazar.android.ui.core.webview

import android.webkit.WebView

class BalthazarRankingWebViewClient(listener: RankingWebViewClientListener) : BalthazarWebViewClient(listener) {

    private val NOMAD_EDUCATION_SCHEME = "sampleapp-sampleapp://sampleapp.example/"

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Capture app scheme links.
        if (url.startsWith(NOMAD_EDUCATION_SCHEME)) {
            // The reference can return null, in which case the link is not reported.
            val listener = webViewClientListener.get() as RankingWebViewClientListener?
            if (listener != null) {
                val appScheme = url.substring(NOMAD_EDUCATION_SCHEME.length)
                if (appScheme.startsWith(SCROLL_SCHOOLS_RANKING)) {
                    listener.onOpenSchoolsRankingClicked()
                }
            }
        }

        return super.shouldOverrideUrlLoading(view, url)
    }

    interface RankingWebViewClientListener : BalthazarWebViewClient.WebViewClientListener {

        fun onOpenSchoolsRankingClicked()
    }

    companion object {
        private const val SCROLL_SCHOOLS_RANKING = "rankingNumberOfStudentsSeeMore"
    }
}
