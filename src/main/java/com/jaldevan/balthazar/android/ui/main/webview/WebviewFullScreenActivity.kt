package com.jaldevan.balthazar.android.ui.main.webview

import android.content.Context
import android.content.Intent

/**
 * The in-app web page shown full screen under a title (partner sites).
 */
class WebviewFullScreenActivity : WebviewDialogActivity() {

    companion object {
        /**
         * The same screen as the dialog one, with the toolbar title taken from EXTRA_TITLE.
         */
        fun start(context: Context, url: String?, title: String?) {
            context.startActivity(Intent(context, WebviewFullScreenActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title))
        }
    }
}
