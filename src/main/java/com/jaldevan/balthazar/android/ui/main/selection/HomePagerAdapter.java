/*
 * Maps pager positions to page types (coaching, results, favorites) and builds a fragment and a
 * title for each type. The page order depends on showCoaching: coach, results, favorites when it
 * is set, or results, favorites when it is not. getCount adds the favorites page only when
 * favorites are available; that works because favorites is always last.
 */
package com.jaldevan.balthazar.android.ui.main.selection;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.main.coaching.CoachingHomeFragment;
import com.jaldevan.balthazar.android.ui.main.results.ResultsFragment;
import com.jaldevan.balthazar.android.ui.main.selection.favorites.MyFavoritesFragment;

class HomePagerAdapter extends FragmentStatePagerAdapter {

    private final boolean isTablet;
    private final boolean showCoaching;
    /**
     * These codes are shared with HomePresenter for analytics and with HomeFragment's init type.
     */
    static final int COACH_FRAGMENT_TYPE = 0;
    static final int RESULTS_FRAGMENT_TYPE = 1;
    static final int FAVORITES_FRAGMENT_TYPE = 2;
    /**
     * When true, favorites is added as the last page.
     */
    private boolean hasFavorites;
    private Context context;

    HomePagerAdapter(FragmentManager fragmentManager, Context context, boolean hasFavorites, boolean isTablet, boolean showCoaching) {
        super(fragmentManager);
        // The application context is kept so the adapter holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.hasFavorites = hasFavorites;
        this.isTablet = isTablet;
        this.showCoaching = showCoaching;
    }


    @Override
    public Fragment getItem(int position) {
        switch (getItemType(position)) {
            case COACH_FRAGMENT_TYPE:
                return CoachingHomeFragment.Companion.newInstance();
            case FAVORITES_FRAGMENT_TYPE:
                return MyFavoritesFragment.newInstance();
            case RESULTS_FRAGMENT_TYPE:
                return ResultsFragment.newInstance();
            default:
                // getItemType only ever returns the three constants, so this branch is not
                // reached.
                return MyFavoritesFragment.newInstance();
        }
    }

    /**
     * Out-of-range positions fall into the default branches: coach when coaching is shown, results
     * otherwise. For example, without coaching, position 0 maps to results and position 1 to
     * favorites.
     */
    int getItemType(int position) {
        if (showCoaching) {
            switch (position) {
                case 1:
                    return RESULTS_FRAGMENT_TYPE;
                case 2:
                    return FAVORITES_FRAGMENT_TYPE;
                default:
                case 0:
                    return COACH_FRAGMENT_TYPE;
            }
        } else {
            switch (position) {
                case 1:
                    return FAVORITES_FRAGMENT_TYPE;
                default:
                    return RESULTS_FRAGMENT_TYPE;
            }
        }
    }

    @Override
    public int getCount() {
        // For example, coaching with favorites gives 3 pages, and neither gives 1, which is the
        // single-page case HomeFragment checks.
        int count = showCoaching ? 2 : 1;
        if (hasFavorites) {
            count++;
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (getItemType(position)) {
            case COACH_FRAGMENT_TYPE:
                return context.getString(R.string.tab_coaching);
            case FAVORITES_FRAGMENT_TYPE:
                return context.getString(R.string.favoritesScreen_navBar_title);
            case RESULTS_FRAGMENT_TYPE:
                return context.getString(R.string.progressionScreen_tab_resultats_title);
        }
        return "";
    }
}
