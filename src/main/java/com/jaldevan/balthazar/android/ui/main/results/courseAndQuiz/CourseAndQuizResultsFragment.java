/*
 * Course and quiz results screen with a vertical progress list, paged radar charts, top and flop
 * cards and a no-results error view. createPresenter builds the presenter from data sources,
 * onResume asks it to load, and it answers through the IView methods, which mostly fade views
 * through alpha. Tablet mode is set by the presence of scroll_view2 in the layout; in that mode,
 * showing or hiding the cards rewires the constraints of a second column. onDestroyView unbinds
 * the views and then releases the presenter subscription.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.BaseApplication;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsFragment;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.jaldevan.fonctionpublique.R;

import java.util.List;

public class CourseAndQuizResultsFragment
        extends ContentResultsFragment<CourseAndQuizResultsMvp.IPresenter, CategoryWithIconContentProgression>
        implements CourseAndQuizResultsMvp.IView, ErrorView.ErrorButtonListener {

    /**
     * Request code that openQuizPage sends with the quiz intent.
     */
    public static final int DETAILS_REQUEST_CODE = 25;

    private ResultsDisciplineCompletionAdapter progressAdapter;
    /**
     * Created in onViewCreated; tabletHideColumn2IfEmpty counts a null adapter as zero charts.
     */
    private RadarChartsResultsAdapter chartsAdapter;

    @BindView(R.id.content_container)
    View contentContainer;
    @BindView(com.jaldevan.balthazar.android.R.id.progress_list_recyclerview)
    RecyclerView recyclerViewProgresses;
    @BindView(R.id.card_top)
    ViewGroup cardTop;
    @BindView(R.id.card_flop)
    ViewGroup cardFlop;
    @BindView(com.jaldevan.balthazar.android.R.id.group_topflop)
    ViewGroup containerTopFlop;
    @BindView(com.jaldevan.balthazar.android.R.id.recycler_view_charts)
    RecyclerView recyclerViewCharts;

    /**
     * Tablet-only views: they stay null when the layout lacks the ids, and then no constraint is
     * rewired.
     */
    private ConstraintLayout tabletConstraintLayout;
    private View tabletContainerColumn1;
    private View tabletContainerColumn2;


    public CourseAndQuizResultsFragment() {
    }

    /**
     * A null category leaves the arguments empty, so the base fragment's categoryId stays null.
     */
    public static CourseAndQuizResultsFragment newInstance(Category category) {
        Bundle args = new Bundle();

        if(category != null){
            args.putString(
                    ContentResultsFragment.CATEGORY_ID_BUNDLE_KEY,
                    category.id()
            );
        }

        CourseAndQuizResultsFragment fragment = new CourseAndQuizResultsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_course_and_quiz_results, container, false);
        // Assigns the base unbinder because the base onCreateView is not called; this one binding
        // fills the fields of both classes.
        unbinder = ButterKnife.bind(this, rootView);

        tabletContainerColumn1 = rootView.findViewById(R.id.list_recyclerview);
        tabletContainerColumn2 = rootView.findViewById(com.jaldevan.balthazar.android.R.id.scroll_view2);

        // Kept only when it is a ConstraintLayout, because the UIUtils constraint helpers take
        // that type.
        View innerContentView = rootView.findViewById(R.id.content_container);
        if(innerContentView instanceof ConstraintLayout){
            tabletConstraintLayout = (ConstraintLayout) innerContentView;
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the TabletUtils result set in super: tablet mode here means the layout has a
        // second column.
        isTablet = tabletContainerColumn2 != null;

        setupProgressionRecyclerView();

        // The charts adapter gets the presenter and is then attached through the base helper,
        // which lays it out horizontally.
        chartsAdapter = new RadarChartsResultsAdapter(presenter);
        setupChartsRecyclerView(recyclerViewCharts, chartsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads on every resume, so coming back from a quiz started here shows refreshed results.
        if(presenter != null){
            presenter.loadData();
        }
    }

    private void setupProgressionRecyclerView() {
        progressAdapter = new ResultsDisciplineCompletionAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewProgresses.setLayoutManager(layoutManager);
        recyclerViewProgresses.setAdapter(progressAdapter);
        recyclerViewProgresses.setNestedScrollingEnabled(false);
    }

    @Override
    public void onDestroyView() {
        // super unbinds the views first; the subscription is then released, and the next onResume
        // loads again.
        super.onDestroyView();
        if(presenter != null){
            presenter.releaseSubscription();
        }
    }

    @Override
    protected CourseAndQuizResultsMvp.IPresenter createPresenter() {
        // The fragment context feeds each data source factory and the screenshot mode flag.
        Context appContext = getContext();
        return new CourseAndQuizResultsPresenter(
                DatasourceFactory.libraryBookContentDatasource(appContext),
                DatasourceFactory.contentProgressionManager(appContext),
                DatasourceFactory.libraryBookManager(appContext),
                DatasourceFactory.analyticsManager(appContext),
                BaseApplication.isScreenshotMode(appContext));
    }

    @Override
    public void displayContentList() {
        // Fades the error view out and the content in; VISIBLE is set in case the layout starts
        // the container hidden.
        errorView.animate().alpha(0f);

        contentContainer.animate().alpha(1f);
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContentList() {
        // Only alpha changes, so the container keeps its space in the layout.
        contentContainer.animate().alpha(0f);
    }

    @Override
    public void displayNoContentErrorView() {
        // errorView is already VISIBLE at zero alpha from the base onViewCreated, so filling it
        // and animating alpha to 1 is enough. Its button calls back onErrorButtonClicked.
        errorView.setErrorIcon(com.jaldevan.balthazar.android.R.drawable.sad);
        errorView.setErrorTitle(getString(com.jaldevan.balthazar.android.R.string.resultsScreen_quiz_noResults_title_text));
        errorView.setErrorText(getString(com.jaldevan.balthazar.android.R.string.resultsScreen_quiz_noResults_description_text));
        errorView.setErrorButtonListener(
                getString(com.jaldevan.balthazar.android.R.string.resultsScreen_quiz_noResults_button_text),
                this);

        errorView.animate().alpha(1f);
    }

    @Override
    public void selectMainBottomTab(ContentType bottomTabType) {

        // Inside MainActivity the tab is switched in place; from any other host a new home
        // navigation is started.
        if(getLifecycleActivity() instanceof MainActivity){
            ((MainActivity)getLifecycleActivity()).selectMainBottomTab(bottomTabType);
        }else {
            //Open a new main activity
            startActivity(MainActivity.getHomeStartingIntentAsNewNavigation(getContext()));
        }
    }

    @Override
    public void setCourseAndQuizProgressList(List<CategoryWithIconContentProgression> itemList) {
        recyclerViewProgresses.animate().alpha(0f);

        //Fill recycler view
        progressAdapter.setItemList(itemList);

        //Ok display
        recyclerViewProgresses.animate().alpha(1f);

    }

    @Override
    public void displayCardTop(CategoryWithIconContentProgression parentCategory,
                               CategoryWithIconContentProgression contentProgression) {
        //Display the card
        cardTop.setVisibility(View.VISIBLE);
        // Shows the top/flop group and, on tablets, passes content_container and group_topflop to
        // the constraint helpers for the charts and the second column.
        tabletDisplayColumnTopAndFlop(View.VISIBLE, R.id.content_container, com.jaldevan.balthazar.android.R.id.group_topflop);

        //card top drawable
        int drawableResId = com.jaldevan.balthazar.android.R.drawable.ic_top;

        setupCardTopFlop(cardTop,
                parentCategory,
                contentProgression,
                drawableResId,
                getString(com.jaldevan.balthazar.android.R.string.resultsScreen_courseAndQuiz_top_card_title_text),
                getString(com.jaldevan.balthazar.android.R.string.resultsScreen_courseAndQuiz_top_card_subtitle_text));
    }

    @Override
    public void displayCardFlop(CategoryWithIconContentProgression parentCategory,
                                CategoryWithIconContentProgression contentProgression) {
        cardFlop.setVisibility(View.VISIBLE);
        // Same layout steps as displayCardTop, with the flop card and icon.
        tabletDisplayColumnTopAndFlop(View.VISIBLE, R.id.content_container, com.jaldevan.balthazar.android.R.id.group_topflop);
        //card flop drawable
        int drawableResId = com.jaldevan.balthazar.android.R.drawable.ic_flop;

        setupCardTopFlop(cardFlop,
                parentCategory,
                contentProgression,
                drawableResId,
                getString(com.jaldevan.balthazar.android.R.string.resultsScreen_courseAndQuiz_flop_card_title_text),
                getString(com.jaldevan.balthazar.android.R.string.resultsScreen_courseAndQuiz_flop_card_subtitle_text));
    }

    @Override
    public void openQuizPage(Category category) {
        Intent startQuizIntent = QuizActivity.getQuizStartingIntent(
                getContext(),
                category);

        // Started for a result with DETAILS_REQUEST_CODE; the data is reloaded in onResume.
        startActivityForResult(startQuizIntent, DETAILS_REQUEST_CODE);
    }

    @Override
    public void hideTopAndFlopCards() {
        // Hides the group and both cards, then lets the tablet layout collapse column 2 if nothing
        // else fills it.
        containerTopFlop.setVisibility(View.GONE);
        cardTop.setVisibility(View.GONE);
        cardFlop.setVisibility(View.GONE);

        tabletHideColumn2IfEmpty();
    }

    @Override
    public void openAnnalsQuizPage(Category category, Quiz quiz) {
        // Annals quizzes start through QuizActivity directly, without a request code.
        QuizActivity.startAnnalQuiz(
                getContext(),
                category,
                quiz);
    }

    @Override
    public void onErrorButtonClicked() {
        presenter.onErrorButtonClicked();
    }

    @Override
    public void setChartItemsList(List<CategoryWithIconContentProgression> itemList) {
       // The base class pages the charts; see separateAndDisplayData.
       super.separateAndDisplayData(recyclerViewCharts, chartsAdapter, itemList);
    }

    /**
     * WrongConstant is suppressed because the visibility arrives as a plain int. Constraints of
     * recycler_view_charts and scroll_view2 change only when both tablet columns exist; on other
     * layouts only the group visibility changes.
     */
    @SuppressLint("WrongConstant")
    private void tabletDisplayColumnTopAndFlop(
            int visibilityTargetValue,
            int leftTarget,
            int rightTarget){
        containerTopFlop.setVisibility(visibilityTargetValue);

        if(tabletContainerColumn2 != null && tabletContainerColumn1 != null){
            UIUtils.changeLeftConstraint(
                    tabletConstraintLayout,
                    com.jaldevan.balthazar.android.R.id.recycler_view_charts,
                    leftTarget);

            UIUtils.changeRightConstraint(
                    tabletConstraintLayout,
                    com.jaldevan.balthazar.android.R.id.scroll_view2,
                    rightTarget);
        }

    }

    private void tabletHideColumn2IfEmpty(){
        // hideTopAndFlopCards sets the group GONE before calling this, so on that path this check
        // always passes.
        if(containerTopFlop.getVisibility() == View.VISIBLE){
            //Top and flop column still displayed
            return;
        }

        // A missing charts adapter counts as zero items.
        int chartsCount = chartsAdapter != null ? chartsAdapter.getItemCount() : 0;
        int progressCount = progressAdapter.getItemCount();

        // Column 2 is re-anchored between guideline_033 and guideline_66 only when both the charts
        // and the progress list are empty and the tablet column exists.
        if(chartsCount == 0 && progressCount == 0){
            //Should hide col2
            if(tabletContainerColumn2 != null){

                UIUtils.changedLeftAndRightConstraints(
                        tabletConstraintLayout,
                        com.jaldevan.balthazar.android.R.id.scroll_view2,
                        com.jaldevan.balthazar.android.R.id.guideline_033,
                        com.jaldevan.balthazar.android.R.id.guideline_66);
            }
        }
    }
}
