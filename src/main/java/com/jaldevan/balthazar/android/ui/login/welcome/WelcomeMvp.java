/*
 * Contract between the welcome presenter and the fragments that display it. The view exposes
 * navigation and an optional parent sign-up button; the presenter receives button clicks, tutorial
 * page changes and the initial load request.
 */
package com.jaldevan.balthazar.android.ui.login.welcome;

import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

public interface WelcomeMvp {

    interface IView extends Mvp.IView {

        /**
         * Takes a sign-up website URL that may be null; the other overload starts an in-app
         * sign-up for a given member access type.
         */
        void launchSignupScreen(String websiteUrl);

        void launchSigninScreen();

        void launchSignupScreen(MemberAccessType memberAccessType);

        void displayParentSignupButton();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void onSigninButtonClicked();

        void onSignupButtonClicked();

        void onPageSelected(int position);

        void loadData();

        void onSignupButtonParentClicked();
    }

}
