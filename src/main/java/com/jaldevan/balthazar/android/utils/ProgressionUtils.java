/*
 * Maps progression data to the three UI states NOT_STARTED, IN_PROGRESS and FINISHED, with one
 * overload for category content counts and one for an exam's status.
 */
package com.jaldevan.balthazar.android.utils;

import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus;
import com.jaldevan.balthazar.android.ui.core.UiProgressionStatus;

public class ProgressionUtils {

    private ProgressionUtils() {

    }

    /**
     * The zero check comes first, so 0 of 0 yields NOT_STARTED, 10 of 10 yields FINISHED and 3 of
     * 10 yields IN_PROGRESS. A completed count above the total also lands in IN_PROGRESS. The
     * argument must not be null.
     */
    public static UiProgressionStatus getUiProgressionStatus(CategoryContentProgression contentProgression) {

        UiProgressionStatus uiProgressionStatus;

        int numberOfContentCompleted = contentProgression.numberOfContentCompleted();
        int numberOfContentTotal = contentProgression.getNumberOfContentTotal();
        if (numberOfContentCompleted == 0) {
            uiProgressionStatus = UiProgressionStatus.NOT_STARTED;
        } else if (numberOfContentCompleted == numberOfContentTotal) {
            uiProgressionStatus = UiProgressionStatus.FINISHED;
        } else {
            uiProgressionStatus = UiProgressionStatus.IN_PROGRESS;
        }

        return uiProgressionStatus;
    }

    public static UiProgressionStatus getUiProgressionStatus(ExamProgression examProgression) {

        UiProgressionStatus uiProgressionStatus;

        // A missing exam progression counts as not started.
        if (examProgression == null) {
            uiProgressionStatus = UiProgressionStatus.NOT_STARTED;
        } else {
            ExamProgressionStatus examProgressionStatus = examProgression.status();
            // Each status maps to the UI state of the same name, and the default treats any other
            // value as NOT_STARTED. A null status would make the switch throw.
            switch (examProgressionStatus) {
                case NOT_STARTED:
                    uiProgressionStatus = UiProgressionStatus.NOT_STARTED;
                    break;
                case IN_PROGRESS:
                    uiProgressionStatus = UiProgressionStatus.IN_PROGRESS;
                    break;
                case FINISHED:
                    uiProgressionStatus = UiProgressionStatus.FINISHED;
                    break;
                default:
                    uiProgressionStatus = UiProgressionStatus.NOT_STARTED;
                    break;
            }
        }

        return uiProgressionStatus;
    }
}
