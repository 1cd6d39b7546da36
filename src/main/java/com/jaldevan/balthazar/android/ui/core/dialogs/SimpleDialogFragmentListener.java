package com.jaldevan.balthazar.android.ui.core.dialogs;

import android.content.DialogInterface;

/**
 * Receives the button clicks of a SimpleDialogFragment, with the request code it was created with
 * (null when none was given).
 */
public interface SimpleDialogFragmentListener {

    /**
     * Called only for the two buttons; cancelling the dialog calls neither method.
     */
    void onPositiveButtonClicked(DialogInterface dialog, Integer requestCode);

    void onNegativeButtonClicked(DialogInterface dialog, Integer requestCode);
}
