/*
 * Opens the press partner's page in the web view dialog screen; it only supplies the URL and title
 * from string resources under the parent's extra keys.
 */
package com.jaldevan.balthazar.android.ui.main.partnership.propress

import android.content.Context
import android.content.Intent
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.main.webview.WebviewDialogActivity

/**
 * The press partner's newspaper reader, shown in the in-app web page.
 */
class PropressActivity : WebviewDialogActivity() {

    companion object {
        /**
         * With a null context both getString calls are skipped, so both extras are put as null.
         */
        fun getStartingIntent(context: Context?): Intent {
            return Intent(context, PropressActivity::class.java)
                    .putExtra(EXTRA_URL, context?.getString(R.string.propress_url))
                    .putExtra(EXTRA_TITLE, context?.getString(R.string.propress_title))
        }
    }

    /**
     * Marks the screen as needing a connected user, as the other partner screens do.
     */
    override fun isConnectedActivity(): Boolean = true
}
