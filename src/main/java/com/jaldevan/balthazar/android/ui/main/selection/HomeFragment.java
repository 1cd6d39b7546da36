/*
 * Hosts a view pager of home tabs under a toolbar titled with the category passed to newInstance.
 * onCreate reads the arguments and sets the toolbar, onCreateView binds the pager and listens for
 * page changes, and onViewCreated asks the presenter to load, which calls back setupTabs.
 * setupTabs builds the adapter, preselects the page whose type matches the requested init type and
 * reports that page to the presenter. Later page changes forward the page type to both the
 * presenter and the activity listener. The adapter stays null until setupTabs, which is why the
 * listener and onResume check it.
 */
package com.jaldevan.balthazar.android.ui.main.selection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.TabletUtils;

import timber.log.Timber;

public class HomeFragment extends AbstractMainFragment<HomeMvp.IPresenter> implements HomeMvp.IView {

    private static final String CATEGORY_TITLE = "CATEGORY_TITLE";
    private static final String INIT_VIEW_TYPE_BUNDLE_KEY = "INIT_VIEW_TYPE_BUNDLE_KEY";
    @BindView(R.id.home_main_content_viewpager) ViewPager viewPager;
    private HomePagerAdapter adapter;
    private Unbinder unbinder;
    private String categoryTitle;
    /**
     * Defaults to 0, which equals HomePagerAdapter.COACH_FRAGMENT_TYPE; the one-argument
     * newInstance never stores a type, so it ends up here.
     */
    private int initWithType;

    public static HomeFragment newInstance(Category category) {
        Bundle args = new Bundle();
        // category must be non-null; only its title is kept in the arguments.
        args.putString(CATEGORY_TITLE, category.getTitle());

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static HomeFragment newInstance(Category menuItem, int initWithType) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_TITLE, menuItem.getTitle());
        args.putInt(INIT_VIEW_TYPE_BUNDLE_KEY, initWithType);

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(CATEGORY_TITLE)) {
            categoryTitle = args.getString(CATEGORY_TITLE);
            // The type is read only when the title key is present, falling back to 0 when absent.
            this.initWithType = args.getInt(INIT_VIEW_TYPE_BUNDLE_KEY, 0);
        }

        // Runs even without arguments, in which case the title passed is null.
        setupToolbar(this.categoryTitle, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding made in onCreateView and drops the Unbinder.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected HomeMvp.IPresenter createPresenter() {
        Context context = getContext();
        // All five collaborators come from DatasourceFactory using the fragment's current context.
        return new HomePresenter(DatasourceFactory.contentDatasource(context),
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.libraryBookManager(context),
                DatasourceFactory.appEventsManager(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);

        setupViewPagerForMainTabLayout(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Ignore
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes before setupTabs has run are ignored.
                if (adapter != null) {
                    int type = adapter.getItemType(position);
                    if (presenter != null) {
                        presenter.onPageSelected(type);
                    }

                    activityListener.onSubTabSelected(type);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Ignore
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the search icon and hide the more menu icon
        if (activityListener != null) {
            // The search icon follows displaySearchIcon, which returns false here, and the
            // more-menu icon is hidden.
            activityListener.setupSearchIcon(displaySearchIcon());
            activityListener.setupMoreMenuIcon(false);
        }

        // Finish the tabs loading
        presenter.loadCategory(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A count of one occurs only when coaching is hidden and favorites are unavailable,
        // leaving just the results page. In that case the toolbar shows the results title instead
        // of the category title.
        if (adapter != null && adapter.getCount() == 1) {
            setupToolbar(getString(R.string.progressionScreen_tab_resultats_title), false);
        }
    }

    @Override
    protected ViewPager getTabLayoutViewPager() {
        return viewPager;
    }

    @Override
    public void setupTabs(boolean showCoaching) {
        // Each call creates a fresh adapter; the favorites page depends on the flavor and the
        // tablet flag is passed through.
        this.adapter = new HomePagerAdapter(getChildFragmentManager(), getContext(), FlavorUtils.isFavoriteListAvailable(getContext()), TabletUtils.isTablet(getLifecycleActivity()), showCoaching);
        viewPager.setAdapter(this.adapter);
        //preselect the tab
        try {
            // A local copy shadows the field. The loop selects the first position whose type
            // matches, for example type 2 at position 2 when coaching and favorites are both
            // shown.
            int initWithType = this.initWithType;
            for (int i = 0; i < adapter.getCount(); i++) {
                if (initWithType == adapter.getItemType(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
            // This reads the type of the page the pager actually shows after preselection.
            initWithType = adapter.getItemType(viewPager.getCurrentItem());
            // The starting page is reported here; the page-change listener handles later changes.
            presenter.onPageSelected(initWithType);
        } catch (Exception e) {
            // Any failure during preselection is only logged, and the adapter set above stays in
            // place.
            Timber.e("Error preselecting tab");
        }
    }

    @Override
    protected boolean displaySearchIcon() {
        // Returning false keeps the search icon hidden for this screen.
        return false;
    }

}
