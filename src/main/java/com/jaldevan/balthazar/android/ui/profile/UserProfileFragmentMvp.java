/*
 * Defines the contract between the profile fragment and its presenter. IView lists what the
 * presenter can ask the screen to show, hide or launch. IPresenter lists the user actions and
 * dialog outcomes the view reports. UserProfileFragment implements IView and forwards its clicks
 * and dialog results to IPresenter.
 */
package com.jaldevan.balthazar.android.ui.profile;

import androidx.annotation.DrawableRes;
import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.io.File;
import java.util.List;

public interface UserProfileFragmentMvp {

    interface IView extends Mvp.IView {
        void setUserMainInfos(String pUserName, String pUserSubtitle, @DrawableRes int pIconResId);

        void setUserProfileFields(List<Pair<String, String>> pRows);

        void displayRankingInfo(String pCurrentBadgeName, Pair<String, Integer> pNextBadgeInfos);

        void setUserAvatar(File pUserAvatarFile);

        void displayEditProfileWarningDialog();

        void launchProfilingScreen();

        void launchEditUserScreen();

        void displayLogoutWarningDialog();

        void redirectToWelcomeScreen();

        void hideProfilingEditButton();

        void displayUserInfosSection();

        void hideUserInfosSection();
    }

    /**
     * Each confirm and cancel method answers one warning dialog that the presenter requested
     * through the view's display methods.
     */
    interface IPresenter extends Mvp.IPresenter<IView> {
        void loadUser();

        void onUserNameChanged(String pUserName);

        void onEditUserProfileInfosButtonClicked();

        void onConfirmEditProfileWarningDialog();

        void onCancelEditProfileWarningDialog();

        void onLogoutButtonClicked();

        void onConfirmLogoutWarningDialog();

        void onCancelLogoutWarningDialog();

        void onEditUserClicked();
    }
}
