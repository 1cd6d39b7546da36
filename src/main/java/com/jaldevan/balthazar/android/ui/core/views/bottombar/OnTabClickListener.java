package com.jaldevan.balthazar.android.ui.core.views.bottombar;

/**
 * Told of taps on the bottom bar tabs, by position.
 */
public interface OnTabClickListener {

    /**
     * Called for a tap on a tab other than the selected one.
     */
    void onTabSelected(int position);

    /**
     * A tap on the tab already selected.
     */
    void onTabReSelected(int position);
}
