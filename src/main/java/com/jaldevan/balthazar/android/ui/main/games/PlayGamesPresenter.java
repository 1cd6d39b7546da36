package com.jaldevan.balthazar.android.ui.main.games;

import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.games.IPlayGamesManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

/**
 * Shows the player once signed in to the games service, the sign-in button otherwise.
 */
class PlayGamesPresenter extends BasePresenter<PlayGamesMvp.IView> implements PlayGamesMvp.IPresenter {

    private final IPlayGamesManager playGamesManager;

    PlayGamesPresenter(IPlayGamesManager playGamesManager, IAnalyticsManager analyticsManager) {
        this.playGamesManager = playGamesManager;
    }

    @Override
    public void load() {
        // Nothing happens while no view is attached.
        if (view == null) {
            return;
        }
        if (playGamesManager.isUserSignedIn()) {
            view.showAsLogged();
            view.showPlayerInfo();
        } else {
            view.showAsNotLogged();
        }
    }

    /**
     * A sign-in done on this page also answers the sign-in dialog for good.
     */
    @Override
    public void onUserLogged() {
        // The flag is set before reloading, so the page redraws as signed in with the prompt
        // already disabled.
        playGamesManager.setSignInDialogNeverAskAgain();
        load();
    }
}
