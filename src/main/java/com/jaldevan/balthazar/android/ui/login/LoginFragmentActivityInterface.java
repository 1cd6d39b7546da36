package com.jaldevan.balthazar.android.ui.login;

import androidx.fragment.app.Fragment;

/**
 * What a LoginFragment may ask of its host: the title, the fragment shown and the validate button.
 */
public interface LoginFragmentActivityInterface {

    void setActivityTitle(String title);

    void replaceContainerFragment(Fragment fragment, boolean addToBackStack, boolean animate);

    void setValidateButtonEnabled(boolean isEnabled);

    void displayValidateButton();

    void hideValidateButton();

    void showValidateProgress();

    /**
     * Closes what showValidateProgress opened; isSuccess reports how the request ended.
     */
    void hideValidateProgress(boolean isSuccess);
}
