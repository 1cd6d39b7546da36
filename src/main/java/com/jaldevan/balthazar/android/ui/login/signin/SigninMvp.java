/*
 * Declares the contract between the sign-in fragment and its presenter: the presenter receives
 * input and button events through IPresenter and answers only through IView commands.
 */
package com.jaldevan.balthazar.android.ui.login.signin;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface SigninMvp {

    interface IView extends Mvp.IView {

        void prefillEmail(String email);

        void launchForgottenPasswordScreen(String currentEmail);

        void setValidateButtonEnabled(boolean enabled);

        void displayLoginProgressBar();

        void hideLoginProgressBar(boolean isSuccess);

        void launchMainScreen();

        void launchProfilingScreen();

        void displayLoginError(com.jaldevan.balthazar.android.core.model.error.Error error);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void onForgottenPasswordButtonClicked();

        void onValidateButtonClicked();

        /**
         * Called on each edit of the email field and once at view setup with the field's current
         * text.
         */
        void onEmailEditTextChanged(String email);

        void onPasswordEditTextChanged(String password);
    }


}
