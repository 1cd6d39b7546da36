package com.jaldevan.balthazar.android.ui.main;

/**
 * An activity whose toolbar title and up arrow are set by the fragment it hosts.
 */
public interface IToolbarActivity {

    /**
     * Called by the hosted fragment to set its title and whether the up arrow shows.
     */
    void setupToolbar(String title, boolean displayUpArrow);
}
