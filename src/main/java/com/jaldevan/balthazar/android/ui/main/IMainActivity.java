/*
 * Contract a host activity offers to AbstractMainFragment: toolbar, app bar, search and more-icon
 * setup, replacement of the content fragment with back-stack options, retrying synchronization and
 * sharing the app. Fragments reach it through the listener they capture in onAttach.
 */
package com.jaldevan.balthazar.android.ui.main;

import androidx.viewpager.widget.ViewPager;

public interface IMainActivity {

    void onLogoutButtonClicked();
    void onSubTabSelected(int position);

    void displayAppBarLayout(boolean displayAppBarLayout);
    void setupToolbar(String title, boolean displayBackButton, ViewPager viewPager);
    void setupSearchIcon(boolean display);
    void setupMoreMenuIcon(boolean display);
    void setDisplayUpArrow(boolean displayBackButton);

    void replaceContentFragment(AbstractMainFragment fragment, boolean addToBackStack);
    void replaceContentFragment(AbstractMainFragment fragment, boolean addToBackStack, boolean resetBackStack);
    /**
     * The overloads add back-stack reset and a tag, but each host decides whether to honour them.
     */
    void replaceContentFragment(AbstractMainFragment fragment, String fragmentTag, boolean addToBackStack, boolean resetBackStack);

    void retrySynchronization();

    void displayShareApplicationDialog();
}
