/*
 * Shows a message when permissions were refused and offers a retry or an exit. OK asks the parent
 * fragment to request VIDEO_PERMISSIONS with REQUEST_VIDEO_PERMISSIONS, so the result reaches that
 * fragment. Cancel finishes the parent fragment's activity. Without a parent fragment, both
 * buttons only dismiss the dialog.
 */
package com.jaldevan.balthazar.android.ui.oral.video.record

import android.app.AlertDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.jaldevan.balthazar.android.R

class CameraPermissionsConfirmationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return AlertDialog.Builder(activity)
                .setMessage(R.string.nomadplus_oralTraining_authorization_refused_text)
                .setPositiveButton(R.string.common_alert_OkButton_text) { dialog, which -> parentFragment?.requestPermissions(Camera2SetupHelper.VIDEO_PERMISSIONS, Camera2SetupHelper.REQUEST_VIDEO_PERMISSIONS) }
                .setNegativeButton(R.string.common_alert_cancelButton_text) { dialog, which -> parentFragment?.activity?.finish() }
                .create()
    }

}
