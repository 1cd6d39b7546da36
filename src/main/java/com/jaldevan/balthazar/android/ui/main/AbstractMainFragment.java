/*
 * Base for fragments hosted by an IMainActivity. On attach it keeps the host as a listener and
 * tells it whether to show the app bar. Subclasses override the display hooks (app bar, search
 * icon, more icon, tab pager), and the toolbar and page-visibility methods pass those choices on
 * to the host. The listener exists only between onAttach and onDetach, so each forwarding call
 * checks it for null and does nothing outside that window. The tab-layout helpers bypass the
 * interface and act only when the host is a MainActivity.
 */
package com.jaldevan.balthazar.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.adapters.IViewPagerItem;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * This abstract class must be extended by all fragment displayed within an {@link IMainActivity}.
 */
public abstract class AbstractMainFragment<T extends Mvp.IPresenter> extends BaseMvpFragment<T> implements IViewPagerItem {

    protected static final String CATEGORY_ID_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.categoryId";

    /**
     * Set only while attached, and only when the host implements IMainActivity; otherwise it stays
     * null and every forwarding call is skipped.
     */
    protected IMainActivity activityListener;

    /**
     * Overridable display options
     */

    protected boolean displayAppBarLayout() {
        return true;
    }

    protected boolean displaySearchIcon() {
        return false;
    }

    protected boolean displayMoreIcon() {
        return false;
    }

    /**
     * The two-argument setupToolbar passes this pager on to the host's tab layout; the null
     * default means the host gets no tabs.
     */
    protected ViewPager getTabLayoutViewPager() {
        // Return null if the fragment does not have a tab layout
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IMainActivity) {
            activityListener = (IMainActivity) context;
        }

        if (activityListener != null) {
            // The app bar choice is read once, at attach, before the fragment's view exists, so an
            // override must not depend on its views.
            activityListener.displayAppBarLayout(displayAppBarLayout());
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Toolbar methods
     */

    public void setupToolbar(String title, boolean displayUpArrow) {
        setupToolbar(title, displayUpArrow, getTabLayoutViewPager());
    }

    public void setupToolbar(String title, boolean displayUpArrow, ViewPager viewPager) {
        if (activityListener != null) {
            activityListener.setupToolbar(title, displayUpArrow, viewPager);
        }
    }

    /**
     * TabLayout method
     */

    protected void setupViewPagerForMainTabLayout(ViewPager viewPager) {
        if (viewPager != null) {
            // Removes page-change listeners left by an earlier binding, so they don't pile up on a
            // pager that is bound again.
            viewPager.clearOnPageChangeListeners();
        }

        FragmentActivity activity = getLifecycleActivity();
        // Only MainActivity exposes setupTabLayout; under any other host, such as
        // LocalNotificationActivity, the pager is not attached to a tab layout.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setupTabLayout(viewPager);
        }
    }

    protected void detachViewPagerFromMainTabLayout(ViewPager viewPager) {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }

        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).clearTabLayout();
        }
    }

    /**
     * {@link IViewPagerItem} implementation
     */

    @Override
    public void onPageVisible(int position, boolean firstAppearing) {
        // Icons are pushed only on the page's first appearance; later visits leave the host's icon
        // state as it is.
        if (firstAppearing) {
            if (activityListener != null) {
                activityListener.setupSearchIcon(displaySearchIcon());
                activityListener.setupMoreMenuIcon(displayMoreIcon());
            }
        }
    }

    /**
     * Navigation methods
     */

    protected Intent getIntentForUrl(String url) {
        // A null or empty URL yields null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Requires the fragment to be attached, since getLifecycleActivity supplies the package
        // manager; a null return means no installed activity can view the URI, so callers get null
        // instead of an intent that would fail to start.
        if (urlIntent.resolveActivity(getLifecycleActivity().getPackageManager()) != null) {
            return urlIntent;
        } else {
            return null;
        }
    }
}
