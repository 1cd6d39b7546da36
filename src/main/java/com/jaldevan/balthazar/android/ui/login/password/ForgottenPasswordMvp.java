package com.jaldevan.balthazar.android.ui.login.password;

import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract of the forgotten password screen: an email to send the reset message to.
 */
interface ForgottenPasswordMvp {

    interface IView extends Mvp.IView {
        /**
         * Driven by every change of the email text; enabled only for a valid email.
         */
        void setValidateButtonEnabled(boolean isEnabled);
        void displayProgressbarDialog();
        /**
         * isSuccessful matches the result of the request.
         */
        void hideProgressbarDialog(boolean isSuccessful);
        void displayForgottenPasswordMessage();
        void displayError(Error error);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void onEmailEditTextChanged(String email);
        void onValidateButtonClicked(String email);
    }
}
