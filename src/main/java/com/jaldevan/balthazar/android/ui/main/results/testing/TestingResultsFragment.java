/*
 * Shows testing or exam results for one category inside a parent fragment. newInstance packs the
 * category and a full-screen flag, and onAttach requires the parent to implement
 * TestingResultsFragmentListner. onViewCreated reads those arguments and builds the charts and
 * completion lists, and onResume asks the presenter to load data. The presenter then calls back
 * the display methods for the top/flop cards, radar charts, completion bars or the no-content
 * error view. On tablet layouts, a second column is hidden and the main list re-constrained once
 * top/flop, charts and completion are all empty.
 */
package com.jaldevan.balthazar.android.ui.main.results.testing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.BaseApplication;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizResultsActivity;
import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsFragment;
import com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz.RadarChartsResultsAdapter;
import com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz.ResultsDisciplineCompletionAdapter;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.UIUtils;

import java.util.List;

public class TestingResultsFragment extends ContentResultsFragment<TestingResultsMvp.IPresenter, CategoryWithIconContentProgression> implements TestingResultsMvp.IView, ErrorView.ErrorButtonListener {

    /**
     * Argument keys; the values are read back in onViewCreated, so category and isFullScreen stay
     * at their defaults until then.
     */
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    private static final String EXTRA_FULL_SCREEN = "EXTRA_FULL_SCREEN";

    @BindView(R.id.txt_section_title)
    TextView txtSectionTitle;
    @BindView(com.jaldevan.fonctionpublique.R.id.card_top)
    ViewGroup cardTop;
    @BindView(com.jaldevan.fonctionpublique.R.id.card_flop)
    ViewGroup cardFlop;
    @BindView(R.id.group_topflop)
    ViewGroup groupTopFlop;
    @BindView(R.id.card_completion)
    ViewGroup cardCompletion;
    @BindView(R.id.recycler_view_charts)
    RecyclerView recyclerViewCharts;
    @BindView(R.id.progress_list_recyclerview)
    RecyclerView recyclerViewProgresses;

    private Category category;
    private boolean isFullScreen;
    private TestingResultsFragmentListner mListener;
    /**
     * These views exist only in some layouts and are found without ButterKnife, so they are null
     * on layouts without them; isTablet is derived from tabletConstraintLayout.
     */
    private View tabletViewColumn2;
    private ConstraintLayout tabletConstraintLayout;
    private View rootView;
    private RadarChartsResultsAdapter chartsAdapter;
    private ResultsDisciplineCompletionAdapter progressAdapter;

    public static TestingResultsFragment newInstance(Category category, boolean isFullScreen) {
        final Bundle extras = new Bundle();
        // category.id() is called unconditionally, so category must be non-null here. The id goes
        // under its own spelled-out key, separate from the parcelled category.
        extras.putString("com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsFragment.categoryId", category.id());
        extras.putParcelable(EXTRA_CATEGORY, category);
        extras.putBoolean(EXTRA_FULL_SCREEN, isFullScreen);
        TestingResultsFragment fragment = new TestingResultsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_testing_or_exam_results, container, false);
        tabletViewColumn2 = rootView.findViewById(R.id.scroll_view2);
        tabletConstraintLayout = rootView.findViewById(R.id.constraintlayout);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast unless the parent fragment implements the listener, so attaching this
        // fragment directly to an activity throws here.
        if (!(getParentFragment() instanceof TestingResultsFragmentListner)) {
            throw new RuntimeException("The parent fragment must implement TestingResultsFragmentListner");
        }
        mListener = (TestingResultsFragmentListner) getParentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isTablet = tabletConstraintLayout != null;
        category = getArguments().getParcelable(EXTRA_CATEGORY);
        isFullScreen = getArguments().getBoolean(EXTRA_FULL_SCREEN, false);
        // In full screen the section title is hidden; embedded, it shows the category title when
        // one was passed.
        if (isFullScreen) {
            txtSectionTitle.setVisibility(View.GONE);
        } else {
            if (category != null) {
                txtSectionTitle.setText(category.getTitle());
            }
        }
        // The charts adapter must exist before setChartItemsList runs; tabletHideColumn2IfEmpty
        // treats a null adapter as empty.
        chartsAdapter = new RadarChartsResultsAdapter(presenter);
        setupChartsRecyclerView(recyclerViewCharts, chartsAdapter);
        setupProgressionRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is reloaded on every resume, not only the first; without a category nothing loads.
        if (presenter != null && category != null) {
            presenter.loadData(category.getContentType(), isFullScreen);
        }
    }

    @Override
    protected TestingResultsMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new TestingResultsPresenter(DatasourceFactory.contentProgressionManager(context), DatasourceFactory.libraryBookManager(context), DatasourceFactory.analyticsManager(context), BaseApplication.isScreenshotMode(context));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the presenter's subscription here stops a pending load from calling display
        // methods after the view is destroyed.
        if (presenter != null) {
            presenter.releaseSubscription();
        }
    }

    @Override
    public void displayTestingNoContentErrorView() {
        // Only the full-screen mode fills the error view; the embedded mode just hides the section
        // title. Both report to the parent as all data loaded, which needs a non-null category.
        if (isFullScreen) {
            errorView.setErrorIcon(R.drawable.sad);
            errorView.setErrorTitle(getString(R.string.resultsScreen_testing_noResults_title_text));
            errorView.setErrorText(getString(R.string.resultsScreen_testing_noResults_description_text));
            errorView.setErrorButtonListener(getString(R.string.resultsScreen_testing_noResults_button_text), this);
            errorView.animate().alpha(1.f);
        }
        hideTopAndFlopCards();
        if (!isFullScreen) {
            txtSectionTitle.setVisibility(View.GONE);
        }
        mListener.onResultsLoaded(category.getContentType(), true);
    }


    /**
     * Relies on the presenter already holding results; with none, the list and title are left
     * unchanged.
     */
    public void forceShowList() {
        if (presenter.getResults() != null) {
            displayContentList();
            txtSectionTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the no-content callbacks, this always fills the error view, whatever the full-screen
     * flag, and also hides the completion card.
     */
    public void showEmptyView() {
        rootView.setVisibility(View.VISIBLE);
        errorView.setErrorIcon(R.drawable.sad);
        errorView.setErrorTitle(getString(R.string.resultsScreen_testing_noResults_title_text));
        errorView.setErrorText(getString(R.string.resultsScreen_testing_noResults_description_text));
        errorView.setErrorButtonListener(getString(R.string.resultsScreen_testing_noResults_button_text), this);
        errorView.animate().alpha(1.f);
        txtSectionTitle.setVisibility(View.GONE);
        cardCompletion.setVisibility(View.GONE);
    }

    @Override
    public void displayExamNoContentErrorView() {
        // Same flow as the testing variant but with exam strings; the title is hidden only in the
        // embedded mode.
        if (isFullScreen) {
            errorView.setErrorIcon(R.drawable.sad);
            errorView.setErrorTitle(getString(R.string.resultsScreen_exam_noResults_title_text));
            errorView.setErrorText(getString(R.string.resultsScreen_exam_noResults_description_text));
            errorView.setErrorButtonListener(getString(R.string.resultsScreen_exam_noResults_button_text), this);
            errorView.animate().alpha(1.f);
        } else {
            txtSectionTitle.setVisibility(View.GONE);
        }
        hideTopAndFlopCards();
        mListener.onResultsLoaded(category.getContentType(), true);
    }

    @Override
    public void selectMainBottomTab(ContentType contentType) {
        // Inside MainActivity this switches the bottom tab in place; any other host starts a new
        // home navigation instead.
        if (getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity) getLifecycleActivity()).selectMainBottomTab(contentType);
        } else {
            startActivity(MainActivity.getHomeStartingIntentAsNewNavigation(getContext()));
        }
    }

    @Override
    public void onErrorButtonClicked() {
        presenter.onErrorButtonClicked();
    }

    @Override
    public void displayCardTop(CategoryWithIconContentProgression categoryWithIconContentProgression, CategoryWithIconContentProgression topResultHistory) {
        cardTop.setVisibility(View.VISIBLE);
        setupCardTopFlop(cardTop, categoryWithIconContentProgression, topResultHistory, R.drawable.ic_top,
            getString(R.string.resultsScreen_courseAndQuiz_top_card_title_text),
            getString(R.string.resultsScreen_courseAndQuiz_top_card_subtitle_text));
    }

    @Override
    public void displayCardFlop(CategoryWithIconContentProgression categoryWithIconContentProgression, CategoryWithIconContentProgression flopResultHistory) {
        cardFlop.setVisibility(View.VISIBLE);
        setupCardTopFlop(cardFlop, categoryWithIconContentProgression,
            flopResultHistory, R.drawable.ic_flop,
            getString(R.string.resultsScreen_courseAndQuiz_flop_card_title_text),
            getString(R.string.resultsScreen_courseAndQuiz_flop_card_subtitle_text));
    }

    /**
     * Nested scrolling is disabled so the vertical list doesn't scroll by itself inside the
     * enclosing layout.
     */
    private void setupProgressionRecyclerView() {
        progressAdapter = new ResultsDisciplineCompletionAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewProgresses.setLayoutManager(mLayoutManager);
        recyclerViewProgresses.setAdapter(progressAdapter);
        recyclerViewProgresses.setNestedScrollingEnabled(false);
    }

    @Override
    public void displayCompletionBars(List<CategoryWithIconContentProgression> categoryWithIconContentProgressions) {
        // The card is shown before the items are set, so an empty list still leaves the card
        // visible.
        cardCompletion.setVisibility(View.VISIBLE);
        progressAdapter.setItemList(categoryWithIconContentProgressions);

    }

    @Override
    public void openQuizPage(Category category, TrainingType trainingType) {
        startActivity(QuizResultsActivity.getQuizResultStartingIntent(requireContext(), category, trainingType, false, false, 0, null, null));
    }

    @Override
    public void hideTopAndFlopCards() {
        // Hiding the group removes both cards at once, then the tablet column is checked for
        // emptiness.
        groupTopFlop.setVisibility(View.GONE);
        tabletHideColumn2IfEmpty();
    }

    @Override
    public void setChartItemsList(List<CategoryWithIconContentProgression> progressionList) {
        // A non-empty list shows the charts. An empty one on tablets tries to collapse the second
        // column, while phones just hide the charts list.
        if (progressionList != null && !progressionList.isEmpty()) {
            recyclerViewCharts.setVisibility(View.VISIBLE);
            separateAndDisplayData(recyclerViewCharts, chartsAdapter, progressionList);
        } else {
            if (isTablet) {
                tabletHideColumn2IfEmpty();
            } else {
                recyclerViewCharts.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collapses only when every condition holds: the top/flop group is not visible, the charts
     * adapter is null or empty, the progress adapter is empty, and a second column exists.
     * progressAdapter is read without a null check, so setupProgressionRecyclerView must have run
     * first. On phones tabletViewColumn2 is null and nothing happens. On tablets list_recyclerview
     * is re-anchored between guideline_016 and guideline_84.
     */
    private void tabletHideColumn2IfEmpty() {
        if (groupTopFlop.getVisibility() != View.VISIBLE && ((chartsAdapter == null || chartsAdapter.getItemCount() == 0) && progressAdapter.getItemCount() == 0) && tabletViewColumn2 != null) {
            tabletViewColumn2.setVisibility(View.GONE);
            UIUtils.changedLeftAndRightConstraints(tabletConstraintLayout,
                com.jaldevan.fonctionpublique.R.id.list_recyclerview,
                R.id.guideline_016,
                R.id.guideline_84);
        }
    }

    /**
     * Parent callback; both no-content error paths pass isAllData as true.
     */
    public interface TestingResultsFragmentListner {
        void onResultsLoaded(ContentType category, boolean isAllData);
    }

}
