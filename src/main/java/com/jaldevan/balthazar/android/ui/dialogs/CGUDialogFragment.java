/*
 * Shows an AlertDialog with the terms title and message. Accept calls onCGUValidated on the
 * listener and cancel only closes the dialog, since both buttons dismiss it after their click.
 */
package com.jaldevan.balthazar.android.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaldevan.balthazar.android.R;

/**
 * Asks the user to accept the terms of use; only the accept button reaches the listener.
 */
public class CGUDialogFragment extends DialogFragment {

    public interface CGUDialogFragmentListener {
        void onCGUValidated();
    }

    /**
     * Set through setListener and kept in no bundle, so after the fragment is recreated it stays
     * null until set again, and accepting then reaches nobody.
     */
    private CGUDialogFragmentListener listener;

    public static CGUDialogFragment newInstance() {
        CGUDialogFragment fragment = new CGUDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setListener(CGUDialogFragmentListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.cguDialog_title_text)
                .setMessage(R.string.cguDialog_message_text)
                .setPositiveButton(R.string.cguDialog_accept_button_text, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCGUValidated();
                    }
                })
                .setNegativeButton(R.string.common_alert_cancelButton_text, null)
                .create();
    }
}
