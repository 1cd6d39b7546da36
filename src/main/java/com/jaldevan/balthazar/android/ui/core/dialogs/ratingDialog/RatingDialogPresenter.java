/*
 * Logs one display action when the presenter is built, then logs the yes or no answer and asks the
 * view for the positive or negative follow-up dialog. The static answer helper builds the
 * dimension map used by all three rating presenters.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.ratingDialog.RatingDialogManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * First question of the rating flow: does the user enjoy the app? The answer picks the follow-up
 * dialog.
 */
class RatingDialogPresenter extends BasePresenter<RatingDialogMvp.IView> implements RatingDialogMvp.IPresenter {


    private final IAnalyticsManager analyticsManager;

    RatingDialogPresenter(RatingDialogManager ratingDialogManager, IAnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
        // Sent from the constructor, so each new presenter instance counts as one display.
        analyticsManager.sendAction(AnalyticsAction.RATING_DIALOG_DISPLAYED, null);
    }

    @Override
    public void onPositiveButtonClicked() {
        // Logged even when no view is attached; only the follow-up dialog needs the view.
        analyticsManager.sendAction(AnalyticsAction.RATING_DIALOG_ANSWERED, answer("yes"));
        if (view != null) {
            view.displayPositiveFeedbackDialog();
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        analyticsManager.sendAction(AnalyticsAction.RATING_DIALOG_ANSWERED, answer("no"));
        if (view != null) {
            view.displayNegativeFeedbackDialog();
        }
    }

    /**
     * A fresh map for each action, holding the user's answer.
     */
    static Map<String, String> answer(String value) {
        // Example: answer("yes") returns a map with the single entry "answer" -> "yes".
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("answer", value);
        return dimensions;
    }
}
