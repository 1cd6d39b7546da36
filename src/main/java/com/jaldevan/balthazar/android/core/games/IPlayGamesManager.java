package com.jaldevan.balthazar.android.core.games;

/**
 * Play Games features (leaderboards, achievements) as the screens see them.
 */
public interface IPlayGamesManager {

    boolean isPlayGameAvailable();

    boolean isUserSignedIn();

    void signInSilently();

    /**
     * The disabled manager always answers false here.
     */
    boolean shouldDisplaySignInDialog();

    void setSignInDialogNeverAskAgain();
}
