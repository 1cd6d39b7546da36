/*
 * Contract of the negative-feedback dialog: the view can open an email screen to a given address,
 * and the presenter hears both buttons and cancellation.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface NegativeFeedbackDialogMvp {

    interface IView extends Mvp.IView {

        void launchWriteEmailScreen(String emailSupport);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        void onDialogCancelled();
    }
}
