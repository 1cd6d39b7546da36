/*
 * Logs each answer as an analytics action with a single "answer" dimension. On the positive answer
 * only, it asks the view to open an email to the support address given at construction. Cancelling
 * logs the same "no" answer as the negative button.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

/**
 * The user does not enjoy the app: offer to write to the support address.
 */
class NegativeFeedbackDialogPresenter extends BasePresenter<NegativeFeedbackDialogMvp.IView> implements NegativeFeedbackDialogMvp.IPresenter {

    private final IAnalyticsManager analyticsManager;
    private final String emailSupport;

    NegativeFeedbackDialogPresenter(IAnalyticsManager analyticsManager, String emailSupport) {
        this.analyticsManager = analyticsManager;
        this.emailSupport = emailSupport;
    }

    @Override
    public void onPositiveButtonClicked() {
        // Logged before the view check, so the answer is recorded even when the view is gone.
        sendAnswer("write");
        if (view != null) {
            view.launchWriteEmailScreen(emailSupport);
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        sendAnswer("no");
    }

    @Override
    public void onDialogCancelled() {
        // Cancelling counts as declining, so both log "no".
        onNegativeButtonClicked();
    }

    private void sendAnswer(String answer) {
        // The dimension map comes from RatingDialogPresenter.answer, giving every rating dialog
        // the same key.
        analyticsManager.sendAction(AnalyticsAction.RATING_DIALOG_NEGATIVE_FEEDBACK_ANSWERED, RatingDialogPresenter.answer(answer));
    }
}
