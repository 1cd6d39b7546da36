/*
 * Hosts the partners tabs in a ViewPager linked to the main tab layout, built from a category
 * passed in through fragment arguments. Once the view exists, the category goes to the presenter,
 * which calls back onCategoryLoaded to build the pager adapter. Each page change is turned into an
 * adapter fragment type and sent back to the presenter. Arguments must be set through newInstance
 * before onCreate runs, and the tab position defaults to the first tab.
 */
package com.jaldevan.balthazar.android.ui.main.partners;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;

/**
 * Displays the partners tabs: my schools, events and, when leads can be generated, the contacted sponsors.
 */
@Deprecated
public class PartnersFragment extends AbstractMainFragment<PartnersMvp.IPresenter> implements PartnersMvp.IView{

    /**
     * Argument keys that carry the category and the starting tab from newInstance to onCreate.
     */
    private static final String CATEGORY_BUNDLE = "com.jaldevan.balthazar.android.ui.main.PartnersFragment.category";
    private static final String POSITION_TAB_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.main.PartnersFragment.position";

    @BindView(R.id.home_main_content_viewpager)
    ViewPager viewPager;

    private Unbinder unbinder;
    private PartnersPagerAdapter adapter;
    private Category category;
    /**
     * Starting tab index read from the arguments, clamped in onCategoryLoaded before use.
     */
    private int position;

    public static PartnersFragment newInstance(Category category){
        Bundle arguments = new Bundle();
        arguments.putParcelable(CATEGORY_BUNDLE, category);
        PartnersFragment fragment = new PartnersFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as the single-argument factory, but also stores the tab to open first, which is checked
     * against the page count once the adapter exists.
     */
    public static PartnersFragment newInstance(Category category, int position){
        Bundle arguments = new Bundle();
        arguments.putParcelable(CATEGORY_BUNDLE, category);
        arguments.putInt(POSITION_TAB_BUNDLE_KEY, position);
        PartnersFragment fragment = new PartnersFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The category is required, so a fragment created without newInstance fails here rather
        // than later in onViewCreated.
        if(arguments == null || !arguments.containsKey(CATEGORY_BUNDLE)){
            throw new IllegalArgumentException("Fragment must be created with a category id.");
        }
        category = arguments.getParcelable(CATEGORY_BUNDLE);
        // A missing position key falls back to tab 0.
        position = arguments.getInt(POSITION_TAB_BUNDLE_KEY, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching must come before unbind, because unbind sets viewPager to null.
        detachViewPagerFromMainTabLayout(viewPager);
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected boolean displaySearchIcon() {
        return false;
    }

    @Override
    protected PartnersMvp.IPresenter createPresenter() {
        Context context = getContext();
        // Every collaborator comes from the factory or the shared-preferences singleton for this
        // fragment's context.
        return new PartnersPresenter(DatasourceFactory.contentDatasource(context),
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.loginDatasource(context),
                SharedPreferencesUtils.getInstance(context));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        // The returned Unbinder is kept so that onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(PartnersFragment.this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(activityListener != null){
            activityListener.setupSearchIcon(false);
        }
        // The presenter either calls onCategoryLoaded on this view or does nothing if the category
        // is null.
        presenter.loadData(category);
    }

    @Override
    protected ViewPager getTabLayoutViewPager() {
        return viewPager;
    }

    @Override
    public void onCategoryLoaded(Category category, Category agendaCategory) {
        // A new adapter is built on each call, using the child fragment manager so the tab
        // fragments are owned by this fragment.
        adapter = new PartnersPagerAdapter(getChildFragmentManager(), getContext(), category, agendaCategory);
        viewPager.setAdapter(adapter);
        setupViewPagerForMainTabLayout(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                // The page index is mapped to a fragment type before it reaches the presenter,
                // which expects types.
                int fragmentType = adapter.getItemType(i);
                presenter.onPageSelected(fragmentType);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        // Keeps a stale or too-large position in range. For example, position 2 when lead
        // generation is off gives a count of 2, so 2 > 1 and the pager opens on tab 0 instead.
        if(position > adapter.getCount() - 1){
            position = 0;
        }
        viewPager.setCurrentItem(position);
        // Reports the starting page straight to the presenter instead of relying on the listener
        // added above.
        presenter.onPageSelected(position);
    }
}
