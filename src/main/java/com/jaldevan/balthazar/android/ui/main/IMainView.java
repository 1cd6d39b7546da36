package com.jaldevan.balthazar.android.ui.main;

import android.content.Context;
import android.content.Intent;

/**
 * What the tab navigation needs from a screen that shows main content fragments.
 */
public interface IMainView {

    /**
     * getContext and startActivity match the Activity methods, so an activity implements them
     * without extra code.
     */
    Context getContext();
    void startActivity(Intent intent);

    void replaceMenuContentFragment(AbstractMainFragment fragment);
    void displayShareApplicationDialog();
}
