/*
 * Maps each progression state to a label string resource and a color resource for display.
 */
package com.jaldevan.balthazar.android.ui.core;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.jaldevan.balthazar.android.R;

public enum UiProgressionStatus {

    /**
     * NOT_STARTED has label id 0, so it has no label, and resolving it as a string would throw.
     */
    NOT_STARTED(0, R.color.colorBlue),
    IN_PROGRESS(R.string.common_progression_in_progress_label, R.color.colorRed),
    FINISHED(R.string.common_progression_finished_label, R.color.colorGreen);

    @StringRes
    private final int labelResId;

    @ColorRes
    private final int colorResId;

    UiProgressionStatus(int pLabelResId,  int pColorResId) {
        labelResId = pLabelResId;
        colorResId = pColorResId;
    }

    public int labelResId() {
        return labelResId;
    }

    public int colorResId() {
        return colorResId;
    }
}
