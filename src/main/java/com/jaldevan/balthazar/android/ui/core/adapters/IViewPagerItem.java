package com.jaldevan.balthazar.android.ui.core.adapters;

/**
 * Page of a view pager told when the visible page changes.
 */
public interface IViewPagerItem {

    /**
     * Called for each page held by the pager; the flag is true for the page now shown.
     */
    void onPageVisible(int position, boolean firstAppearing);
}
