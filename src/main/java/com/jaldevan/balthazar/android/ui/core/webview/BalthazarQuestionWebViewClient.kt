/*
 * Turns the question templates' app-scheme links into listener calls, then returns whatever
 * BalthazarWebViewClient decides, which keeps those links from loading. The listener is read from
 * the parent's weak reference on each link; once it is gone, the links are still swallowed but
 * reported to no one.
 */
package com.jaldevan.balthazar.android.ui.core.webview

import android.webkit.WebView

/**
 * Question client: the choices and explanation templates report taps through app scheme links,
 * "choiceClicked/<choice>/<picture>", "choicesSelected/<choice>,<choice>..." and "back".
 */
class BalthazarQuestionWebViewClient(listener: QuestionChoiceSelectionListener) : BalthazarWebViewClient(listener) {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val listener = webViewClientListener.get() as QuestionChoiceSelectionListener?
        if (listener != null && url.startsWith(APP_SCHEME)) {
            // After the scheme prefix the path splits on "/": "choiceClicked/2/0" gives
            // onChoiceClicked(2, 0), and a missing or non-numeric part becomes -1.
            val segments = url.substring(APP_SCHEME.length).split("/")
            when (segments[0]) {
                CHOICE_CLICKED -> listener.onChoiceClicked(
                    segments.getOrNull(1)?.toIntOrNull() ?: -1,
                    segments.getOrNull(2)?.toIntOrNull() ?: -1
                )
                // "choicesSelected/1,x,3" gives [1, 3] because unreadable entries are dropped; a
                // missing segment gives an empty list, and an unknown first segment calls nothing.
                CHOICES_SELECTED -> listener.onChoiceSelected(
                    segments.getOrNull(1)?.split(",")?.mapNotNull { it.toIntOrNull() } ?: emptyList()
                )
                BACK -> listener.onBackClicked()
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    interface QuestionChoiceSelectionListener : BalthazarWebViewClient.WebViewClientListener {

        fun onChoiceClicked(choiceIndex: Int, pictureIndex: Int)

        fun onChoiceSelected(choiceIndexes: List<Int>)

        fun onBackClicked()
    }

    companion object {
        private const val CHOICE_CLICKED = "choiceClicked"
        private const val CHOICES_SELECTED = "choicesSelected"
        private const val BACK = "back"
    }
}
