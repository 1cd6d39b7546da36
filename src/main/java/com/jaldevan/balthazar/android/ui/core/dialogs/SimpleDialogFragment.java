/*
 * Stores every option in the fragment arguments through the static factories, so the dialog
 * rebuilds the same way after recreation. onCreate reads back the request code and cancelability,
 * and onCreateDialog builds the alert from the arguments. Each button click goes to the listener
 * chosen by getListener. A missing positive key means the default OK label, while a present but
 * null label means no positive button.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

/**
 * Alert with a title, a message and up to two buttons. Clicks go to the target fragment when it is
 * a SimpleDialogFragmentListener, otherwise to a listening activity when a request code was given.
 */
public class SimpleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Argument keys; the full package prefix keeps them apart from other entries in the bundle.
     */
    private static final String TITLE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.title";
    private static final String MESSAGE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.message";
    private static final String POSITIVE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.positive";
    private static final String NEGATIVE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.negative";
    private static final String CANCELABLE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.cancelable";
    private static final String REQUEST_CODE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment.requestCode";

    /**
     * Null when no request code was given; a given code of 0 stays 0, not null.
     */
    private Integer requestCode;

    public static SimpleDialogFragment newInstance(String message) {
        // No title, the default OK button and no request code, so clicks reach only a listening
        // target fragment.
        return newInstance(null, message);
    }

    public static SimpleDialogFragment newInstance(String title, String message) {
        return create(title, message, false, null, null, true, null);
    }

    /**
     * The details, such as an error text, are shown under the message.
     */
    public static SimpleDialogFragment newInstance(String title, String message, String details) {
        // Empty or null details leave the message alone; for example, message "Failed" with
        // details "timeout" becomes "Failed\n\ntimeout".
        return newInstance(title, TextUtils.isEmpty(details) ? message : message + "\n\n" + details);
    }

    public static SimpleDialogFragment newInstance(String title, String message, String positiveButton, int requestCode) {
        return create(title, message, true, positiveButton, null, true, requestCode);
    }

    /**
     * A null label leaves that button out.
     */
    public static SimpleDialogFragment newInstance(String title, String message, String positiveButton, String negativeButton, int requestCode) {
        return create(title, message, true, positiveButton, negativeButton, true, requestCode);
    }

    public static SimpleDialogFragment newInstance(String title, String message, String positiveButton, boolean cancelable, int requestCode) {
        return create(title, message, true, positiveButton, null, cancelable, requestCode);
    }

    /**
     * Without an explicit positive label the dialog gets the common OK button.
     */
    private static SimpleDialogFragment create(String title, String message, boolean hasPositiveLabel, String positiveButton,
                                               String negativeButton, boolean cancelable, Integer requestCode) {
        Bundle args = new Bundle();
        args.putString(TITLE_BUNDLE_KEY, title);
        args.putString(MESSAGE_BUNDLE_KEY, message);
        // Key presence is the signal: absent gives the OK button, present with null gives no
        // positive button.
        if (hasPositiveLabel) {
            args.putString(POSITIVE_BUNDLE_KEY, positiveButton);
        }
        // A null negative label is stored as null and later leaves the negative button out.
        args.putString(NEGATIVE_BUNDLE_KEY, negativeButton);
        args.putBoolean(CANCELABLE_BUNDLE_KEY, cancelable);
        if (requestCode != null) {
            // Written only when given, so onCreate can tell a missing code from a real one by key
            // presence.
            args.putInt(REQUEST_CODE_BUNDLE_KEY, requestCode);
        }
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        requestCode = args.containsKey(REQUEST_CODE_BUNDLE_KEY) ? args.getInt(REQUEST_CODE_BUNDLE_KEY) : null;
        // Missing key defaults to cancelable.
        setCancelable(args.getBoolean(CANCELABLE_BUNDLE_KEY, true));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        String title = args.getString(TITLE_BUNDLE_KEY);
        // A null or empty title gives an alert without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(args.getString(MESSAGE_BUNDLE_KEY));
        // Example: newInstance("Oops") stores no positive key, so the button reads the common OK
        // string.
        String positiveButton = args.containsKey(POSITIVE_BUNDLE_KEY) ? args.getString(POSITIVE_BUNDLE_KEY) : getString(R.string.common_alert_OkButton_text);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, this);
        }
        String negativeButton = args.getString(NEGATIVE_BUNDLE_KEY);
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SimpleDialogFragmentListener listener = getListener();
        // With no listener, a click only closes the alert.
        if (listener == null) {
            return;
        }
        // Only positive and negative buttons are ever set, so other button codes are ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onPositiveButtonClicked(dialog, requestCode);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onNegativeButtonClicked(dialog, requestCode);
        }
    }

    @Nullable
    private SimpleDialogFragmentListener getListener() {
        // A target fragment takes precedence, and a target that is not a listener also blocks the
        // fallback to the activity.
        Fragment target = getTargetFragment();
        if (target instanceof SimpleDialogFragmentListener) {
            return (SimpleDialogFragmentListener) target;
        }
        // A dialog without request code has nothing to tell its activity.
        if (target == null && requestCode != null && getActivity() instanceof SimpleDialogFragmentListener) {
            return (SimpleDialogFragmentListener) getActivity();
        }
        return null;
    }
}
