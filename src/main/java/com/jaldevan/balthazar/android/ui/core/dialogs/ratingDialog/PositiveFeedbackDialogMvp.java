/*
 * Contract of the positive-feedback dialog: the view can open the application's store page, and
 * the presenter hears rate, later, never and cancel.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface PositiveFeedbackDialogMvp {

    interface IView extends Mvp.IView {

        void launchApplicationStorePage();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void onPositiveButtonClicked();

        void onNotNowButtonClicked();

        void onDontAskAgainClicked();

        void onDialogCancelled();
    }
}
