package com.jaldevan.balthazar.android.ui.core.baseActivity;

import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract between every BaseMvpActivity and its base presenter: dialogs, sharing and Play Games.
 */
public interface BaseActivityMvp {

    interface IView extends Mvp.IView {

        void launchUserLevelScreen();

        void displayLevelUpDialogWithoutContentSync(String userLevelLabel);

        void displayDailyGoalCompletedDialog();

        void displayTokenExpiredDialog();

        void launchMainScreenAsNewNavigation();

        void redirectToWelcomeScreen();

        void displayWebShareDialog(SharingType sharingType, String webUrl, String... infos);

        void onPlayGameSignedIn();

        void onPlayGameNotSignedIn();

        void showPlayGamesDialog();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        /**
         * Called on each resume of a connected activity.
         */
        void checkPlayGamesReady();

        /**
         * Confirming the level up dialog that was shown without a content synchronization.
         */
        void onLevelUpDialogWithoutSyncContentConfirmed();

        void onTokenExpiredDialogConfirmed();

        void onLockedContentDialogPositiveButtonClicked();

        void onLockedContentDialogNegativeButtonClicked();

        /**
         * The flag is the dialog's "never ask again" checkbox.
         */
        void onPlayGamesSignInConfirmed(boolean neverAskAgain);

        /**
         * The flag mirrors the dialog checkbox, so cancelling can also stop future prompts.
         */
        void onPlayGamesSignInCanceled(boolean neverAskAgain);
    }
}
