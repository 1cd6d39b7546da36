package com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog;

/**
 * Screen that can ask the user to rate the application.
 */
public interface IRatingView {

    void displayRatingDialog();
}
