package com.jaldevan.balthazar.android.ui.login;

/**
 * Fragment hosted by LoginActivity, which forwards its validate button and back presses.
 */
public interface LoginFragment {

    /**
     * Called by the host when its own validate button is tapped.
     */
    void onValidateButtonClicked();

    /**
     * Returns true when the fragment consumed the back press.
     */
    boolean handleBackEvent();
}
