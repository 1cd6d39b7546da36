/*
 * Shows the training area for one category as swipeable pages. The category id is read from the
 * arguments in onCreate, and onViewCreated asks the presenter to load that category. The presenter
 * calls back displayTrainingCategories with the child categories, which fill a
 * TrainingPagerAdapter on the bound ViewPager. Each page change is passed to the presenter with
 * its Category and to onPageVisible, and so is the first page when a list arrives. The view field
 * is bound in onCreateView and released in onDestroyView through the Unbinder.
 */
package com.jaldevan.balthazar.android.ui.main.training;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import com.jaldevan.balthazar.android.ui.main.instructions.InstructionsDialogFragment;

import java.util.List;

public class TrainingFragment extends AbstractMainFragment<TrainingMvp.IPresenter> implements TrainingMvp.IView, ViewPager.OnPageChangeListener {

    /**
     * Argument key for the category id; newInstance writes it and onCreate requires it.
     */
    private static final String CATEGORY_ID_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.training"
            + ".TrainingFragment" + ".categoryId";

    /**
     * Id of the category whose children become the pages, fixed from the arguments in onCreate.
     */
    private String categoryId;
    /**
     * Created anew in each onViewCreated, then read by the IView callbacks and by onPageSelected.
     */
    private TrainingPagerAdapter adapter;
    private Unbinder unbinder;

    //region ========================== Instantiation ===========================

    public static TrainingFragment newInstance(@NonNull Category category) {
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID_EXTRA_KEY, category.id());
        TrainingFragment fragment = new TrainingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //endregion

    //region ========================= Lifecycle ========================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        String errorMsg = "Fragment must be created with a category id.";
        // Missing arguments or a missing key throw IllegalArgumentException at once, so this
        // fragment has to be built through newInstance; a key that is present but holds null is
        // accepted as it is.
        if (arguments == null || (!arguments.containsKey(CATEGORY_ID_EXTRA_KEY))) {
            throw new IllegalArgumentException(errorMsg);
        } else {
            categoryId = arguments.getString(CATEGORY_ID_EXTRA_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound ViewPager field; the Unbinder comes from onCreateView, and unbind
        // throws if it is called a second time.
        unbinder.unbind();
        unbinder = null;
    }

    //region ========================= Mvp ========================

    @Override
    protected TrainingMvp.IPresenter createPresenter() {
        Context context = getContext();
        // Builds the presenter from the content and library book data sources, the analytics
        // manager and shared preferences, all for this fragment's context.
        return new TrainingPresenter(DatasourceFactory.contentDatasource(context), DatasourceFactory
                .libraryBookContentDatasource(context), DatasourceFactory.analyticsManager(context), SharedPreferencesUtils
                .getInstance(getContext()));
    }

    //endregion

    //region ========================= View Lifecycle ========================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and listener are set before loadCategory because the load result reaches
        // displayTrainingCategories, which writes into this adapter.
        adapter = new TrainingPagerAdapter(getChildFragmentManager());
        trainingViewPager.setAdapter(adapter);
        trainingViewPager.addOnPageChangeListener(this);
        presenter.loadCategory(categoryId);
    }

    //endregion

    //region ========================== UI ===========================

    @BindView(R.id.training_viewpager)
    ViewPager trainingViewPager;

    @Override
    protected ViewPager getTabLayoutViewPager() {
        return trainingViewPager;
    }

    //endregion

    //region ========================== IView Implementation ===========================

    @Override
    public void displayTrainingCategories(@Nullable List<Category> items) {
        adapter.setItemList(items);

        // ViewPager does not report its initial page to its listeners, so when the list is
        // non-empty page 0 is selected by hand; a null or empty list skips this step.
        if (items != null && items.size() > 0) {
            presenter.onPageSelected(items.get(0));
            onPageSelected(0);
        }

        // Runs for every result, including a null or empty list, after the adapter holds the new
        // pages.
        setupViewPagerForMainTabLayout(trainingViewPager);
    }

    @Override
    public void displayExamInstructions() {
        // Shows the instructions as a dialog, tagged with the dialog class's simple name.
        InstructionsDialogFragment fragment = InstructionsDialogFragment.Companion.newInstance();
        fragment.show(getFragmentManager(), InstructionsDialogFragment.class.getSimpleName());
    }

    public void replaceContentFragment(AbstractMainFragment fragment) {
        // Does nothing when no activity listener is set; otherwise the given fragment replaces the
        // content with the flag set to true.
        if (activityListener != null) {
            activityListener.replaceContentFragment(fragment, true);
        }
    }

    //endregion

    //region ========================== OnPageChangeListener ===========================
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getItemObject returns null for an out-of-range position, and that null is passed on to
        // the presenter.
        presenter.onPageSelected(adapter.getItemObject(position));
        onPageVisible(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    //endregion
}
