/*
 * The view starts the Google sign-in with the GoogleApiClient it is handed and sends the resulting
 * activity data back through dispatchGoogleActivityResult.
 */
package com.jaldevan.balthazar.android.ui.login;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract of the Google sign-in button of the login screens.
 */
interface SocialLoginMvp {

    interface IView extends Mvp.IView {
        void launchGoogleLogin(GoogleApiClient googleApiClient);
        void displayLoginProgressBar();
        void displayGoogleLoginError();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void onGoogleLoginButtonClicked();
        void dispatchGoogleActivityResult(Intent data);
        void logoutFromSocialSdks();
    }
}
