/*
 * Shows the corrections of one annals category as a vertical list and opens the details screen for
 * a tapped correction. newInstance packs two categories and an exam flag into the arguments, and
 * onCreate reads them back. onCreateView inflates and binds the layout, and onViewCreated builds
 * the adapter and hands the values to the presenter, which answers through setCorrectionItemList.
 * The view holders report taps to the presenter, which then calls launchCorrectionDetailsScreen
 * here.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration;
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionDetails.TrainingAnnalsCorrectionDetailsActivity;

import java.util.List;

public class TrainingAnnalsCorrectionListFragment extends MvpFragment<TrainingAnnalsCorrectionListMvp.IPresenter>
        implements TrainingAnnalsCorrectionListMvp.IView {

    private static final String ANNALS_CATEGORY_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList.TrainingAnnalsCorrectionListFragment.annalsCategory";
    private static final String CORRECTION_CATEGORY_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList.TrainingAnnalsCorrectionListFragment.correctionCategory";
    private static final String IS_EXAM_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList.TrainingAnnalsCorrectionListFragment.isExam";
    @BindView(R.id.training_annals_correction_recyclerview)
    RecyclerView correctionListRecyclerView;
    private Unbinder unbinder;
    private Category annalsCategory;
    private Category correctionCategory;
    private boolean isExam;
    private TrainingAnnalsCorrectionListAdapter adapter;

    /**
     * Use this rather than the constructor, because the values travel in the argument bundle that
     * onCreate reads, and the framework keeps that bundle when it recreates the fragment.
     */
    public static TrainingAnnalsCorrectionListFragment newInstance(Category annalsCategory,
                                                                   Category correctionListCategory,
                                                                   boolean isExam) {
        Bundle args = new Bundle();
        args.putParcelable(ANNALS_CATEGORY_EXTRA_KEY, annalsCategory);
        args.putParcelable(CORRECTION_CATEGORY_EXTRA_KEY, correctionListCategory);
        args.putBoolean(IS_EXAM_EXTRA_KEY, isExam);
        TrainingAnnalsCorrectionListFragment fragment = new TrainingAnnalsCorrectionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Only the correction category is required. A missing annals category later yields null
        // from getParcelable, and a missing exam flag reads as false.
        if (arguments == null || !arguments.containsKey(CORRECTION_CATEGORY_EXTRA_KEY)) {
            throw new IllegalArgumentException("Fragment must be created with a category id.");
        }
        annalsCategory = arguments.getParcelable(ANNALS_CATEGORY_EXTRA_KEY);
        correctionCategory = arguments.getParcelable(CORRECTION_CATEGORY_EXTRA_KEY);
        isExam = arguments.getBoolean(IS_EXAM_EXTRA_KEY);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The adapter must exist before the presenter is told the category, because the
        // presenter's result goes to setCorrectionItemList, which calls adapter.setItemList.
        adapter = new TrainingAnnalsCorrectionListAdapter(presenter, isExam);
        correctionListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        correctionListRecyclerView.setAdapter(adapter);
        ListPaddingDecoration itemDecoration = new ListPaddingDecoration(getContext(), 5);
        correctionListRecyclerView.addItemDecoration(itemDecoration);
        // The annals id and exam flag are passed before onCategoryReady so that isExam already
        // decides whether the header row is shown when the presenter builds the list.
        presenter.setAnnalsCategoryId(annalsCategory);
        presenter.setIsExam(isExam);
        presenter.onCategoryReady(correctionCategory);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the views bound in onCreateView, so correctionListRecyclerView stays null until
        // the view is created again.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected TrainingAnnalsCorrectionListMvp.IPresenter createPresenter() {
        // Both datasources are passed on to the presenter's category-loading base class; this
        // presenter reads the posts of a category through the library-book one.
        return new TrainingAnnalsCorrectionListPresenter(
                DatasourceFactory.contentDatasource(getContext()),
                DatasourceFactory.libraryBookContentDatasource(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training_annals_correction_list, container, false);
        // Binding here fills correctionListRecyclerView before onViewCreated uses it, and the
        // returned unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    // START TrainingAnnalsCorrectionListMvp.IView

    @Override
    public void setCorrectionItemList(List<ITrainingAnnalsCorrectionListItem> itemList) {
        adapter.setItemList(itemList);
    }

    @Override
    public void launchCorrectionDetailsScreen(String annalsCategoryId, String postAnnalsCategoryTitle, Post postCorrection, boolean isExam, Category postCorrectionCategory) {
        // The intent is built by the details activity's own factory from the values the presenter
        // supplies.
        startActivity(TrainingAnnalsCorrectionDetailsActivity.getTrainingAnnalsCorrectionDetailsStartingIntent(getContext(), annalsCategoryId, postAnnalsCategoryTitle, postCorrection, isExam, postCorrectionCategory));
    }

    // END TrainingAnnalsCorrectionListMvp.IView
}
