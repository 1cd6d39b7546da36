/*
 * Builds a plain-text email to the support address and lets the user pick the mail app through a
 * chooser.
 */
package com.jaldevan.balthazar.android.ui.debug

import android.content.Context
import android.content.Intent
import android.os.Build
import com.jaldevan.balthazar.android.BuildConfig
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.utils.IntentUtils

/**
 * Sends the app, device and account details, plus the given extra lines, to the support address
 * by email.
 */
class DebugLogInfoService(private val appName: String, private val extraLines: List<String>) {

    fun sendLogs(context: Context) {
        val user = DatasourceFactory.getUserSessionManager(context).getLoggedUser()
        // Four fixed lines come first and the caller's extra lines after them, all joined by
        // newlines into the body; without a logged user the member line reads "Member: ?".
        val lines = listOf(
                "$appName ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                "Device: ${Build.MANUFACTURER} ${Build.MODEL}",
                "Member: ${user?.memberId() ?: "?"}") + extraLines
        val intent = IntentUtils.createEmailIntent(IntentUtils.getEmailSupportAddress(context), "Logs $appName", lines.joinToString("\n"))
        // NEW_TASK lets a context that is not an activity start the chooser.
        context.startActivity(Intent.createChooser(intent, appName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
