/*
 * Contract of the first rating question: the presenter hears yes or no and asks the view for the
 * matching follow-up dialog.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface RatingDialogMvp {

    interface IView extends Mvp.IView {

        void displayPositiveFeedbackDialog();

        void displayNegativeFeedbackDialog();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
