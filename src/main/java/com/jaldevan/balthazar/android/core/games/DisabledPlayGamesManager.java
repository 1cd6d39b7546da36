package com.jaldevan.balthazar.android.core.games;

/**
 * Used when Play Games is not configured for the build: nothing is available and nothing is asked.
 */
public class DisabledPlayGamesManager implements IPlayGamesManager {

    @Override
    public boolean isPlayGameAvailable() {
        return false;
    }

    @Override
    public boolean isUserSignedIn() {
        return false;
    }

    @Override
    public void signInSilently() {
    }

    @Override
    public boolean shouldDisplaySignInDialog() {
        return false;
    }

    /**
     * The dialog is never shown, so there is nothing to remember.
     */
    @Override
    public void setSignInDialogNeverAskAgain() {
    }
}
