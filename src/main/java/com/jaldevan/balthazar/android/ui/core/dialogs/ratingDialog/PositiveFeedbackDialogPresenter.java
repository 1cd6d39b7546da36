package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.ratingDialog.RatingDialogManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

/**
 * The user enjoys the app: rate it in the store (never asked again), ask later, or never ask again.
 */
class PositiveFeedbackDialogPresenter extends BasePresenter<PositiveFeedbackDialogMvp.IView> implements PositiveFeedbackDialogMvp.IPresenter {

    private final IAnalyticsManager analyticsManager;
    private final RatingDialogManager ratingDialogManager;

    PositiveFeedbackDialogPresenter(IContentDatasource contentDatasource, IAnalyticsManager analyticsManager, RatingDialogManager ratingDialogManager) {
        this.analyticsManager = analyticsManager;
        this.ratingDialogManager = ratingDialogManager;
    }

    @Override
    public void onPositiveButtonClicked() {
        sendAnswer("rate");
        // Never-ask-again is stored before the store page opens, even when there is no view.
        ratingDialogManager.setNeverAskAgain();
        if (view != null) {
            view.launchApplicationStorePage();
        }
    }

    /**
     * The dialog was already counted as displayed, so it comes back after the next usage threshold.
     */
    @Override
    public void onNotNowButtonClicked() {
        sendAnswer("later");
    }

    @Override
    public void onDontAskAgainClicked() {
        sendAnswer("never");
        // This stores the same setting as rating, but reports a different answer.
        ratingDialogManager.setNeverAskAgain();
    }

    @Override
    public void onDialogCancelled() {
        // Cancelling the dialog counts as "later" and stores nothing.
        onNotNowButtonClicked();
    }

    private void sendAnswer(String answer) {
        analyticsManager.sendAction(AnalyticsAction.RATING_DIALOG_POSITIVE_FEEDBACK_ANSWERED, RatingDialogPresenter.answer(answer));
    }
}
