package com.jaldevan.balthazar.android.ui.core.mvp;

/**
 * Screen that can tell the user a content is locked.
 */
public interface ILockedContentView {

    /**
     * Kept apart from Mvp.IView; a screen opts in by implementing it.
     */
    void displayLockedContentDialog();
}
