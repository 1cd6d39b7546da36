/*
 * Shows a dialog with a message and a horizontal progress bar running from 0 to 100 that the user
 * cannot cancel; callers show it and push progress through setProgressPercentage.
 */
package com.jaldevan.balthazar.android.ui.main.synchronization;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.LinearProgressBar;

public class SynchronizationProgressDialogFragment extends DialogFragment {

    public static final String TAG = "SynchronizationProgressDialogFragment";

    /**
     * Set only in onCreateDialog, so setProgressPercentage needs the dialog to have been created
     * first.
     */
    private LinearProgressBar progressBarHorizontal;

    public static SynchronizationProgressDialogFragment newInstance() {
        Bundle args = new Bundle();
        SynchronizationProgressDialogFragment fragment = new SynchronizationProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getLayoutInflater();
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_synchronization_loader,
                null);
        TextView txtMessage = view.findViewById(R.id.txt_message);
        txtMessage.setText(R.string.synchronizationScreen_popup_title);
        progressBarHorizontal = view.findViewById(R.id.progress_bar_horizontal);
        progressBarHorizontal.setMax(100);
        // Cancelation is turned off on both the builder and the created dialog, and outside
        // touches are ignored, so back presses and taps outside do not close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Clamps input to the bar's 0 to 100 range before animating to it, e.g. 130 becomes 100 and -5
     * becomes 0.
     */
    public void setProgressPercentage(int progressPercentage) {
        if (progressPercentage < 0) {
            progressPercentage = 0;
        } else if (progressPercentage > 100) {
            progressPercentage = 100;
        }
        progressBarHorizontal.setProgressAnimated(progressPercentage);
    }
}
