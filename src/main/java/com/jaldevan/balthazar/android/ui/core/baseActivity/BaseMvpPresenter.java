/*
 * Turns the outcomes of app-wide dialogs (expired session, level-up without synced content, locked
 * content, games sign-in) into datasource calls and navigation requests to the attached view.
 * Every method that uses the view checks it first, because the presenter can outlive its view.
 * Side effects on the datasources, such as invalidating the first synchronization or logging out,
 * still happen when no view is attached.
 */
package com.jaldevan.balthazar.android.ui.core.baseActivity;

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.IStaticContentSynchronizationDatasource;
import com.jaldevan.balthazar.android.core.games.IPlayGamesManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

/**
 * Presenter shared by every BaseMvpActivity, apart from the screen's own presenter.
 */
class BaseMvpPresenter extends BasePresenter<BaseActivityMvp.IView> implements BaseActivityMvp.IPresenter {

    /**
     * Injected once and never replaced; all three are used directly by the handlers below.
     */
    private final IStaticContentSynchronizationDatasource staticContentSynchronizationDatasource;
    private final ILoginDatasource loginDatasource;
    private final IPlayGamesManager playGamesManager;

    BaseMvpPresenter(IStaticContentSynchronizationDatasource staticContentSynchronizationDatasource,
                     ILoginDatasource loginDatasource,
                     IPlayGamesManager playGamesManager) {
        this.staticContentSynchronizationDatasource = staticContentSynchronizationDatasource;
        this.loginDatasource = loginDatasource;
        this.playGamesManager = playGamesManager;
    }

    @Override
    public void checkPlayGamesReady() {
        // With no view or no games service, neither the signed-in nor the not-signed-in callback
        // is sent.
        if (view == null || !playGamesManager.isPlayGameAvailable()) {
            return;
        }
        if (playGamesManager.isUserSignedIn()) {
            view.onPlayGameSignedIn();
        } else {
            view.onPlayGameNotSignedIn();
            // The manager decides when the sign-in popup is due (after 30, 100 then 400 minutes).
            if (playGamesManager.shouldDisplaySignInDialog()) {
                view.showPlayGamesDialog();
            }
        }
    }

    /**
     * The content of the new level is not there yet: the next main screen runs a full
     * synchronization.
     */
    @Override
    public void onLevelUpDialogWithoutSyncContentConfirmed() {
        staticContentSynchronizationDatasource.invalidateFirstSynchronization();
        if (view != null) {
            view.launchMainScreenAsNewNavigation();
        }
    }

    @Override
    public void onTokenExpiredDialogConfirmed() {
        // Logout runs even with no view attached, so the expired session is cleared either way.
        loginDatasource.logout();
        if (view != null) {
            view.redirectToWelcomeScreen();
        }
    }

    @Override
    public void onLockedContentDialogPositiveButtonClicked() {
        if (view != null) {
            view.launchUserLevelScreen();
        }
    }

    @Override
    public void onLockedContentDialogNegativeButtonClicked() {
        // the dialog is only dismissed
    }

    @Override
    public void onPlayGamesSignInConfirmed(boolean neverAskAgain) {
        // Only a ticked box changes the manager; otherwise its display schedule is left as it was.
        if (neverAskAgain) {
            playGamesManager.setSignInDialogNeverAskAgain();
        }
    }

    @Override
    public void onPlayGamesSignInCanceled(boolean neverAskAgain) {
        // Cancelling with the box ticked also stops future prompts, the same as confirming with it
        // ticked.
        if (neverAskAgain) {
            playGamesManager.setSignInDialogNeverAskAgain();
        }
    }
}
