/*
 * Shows the quizzes of an annals category with each quiz's progress. The category and quiz list
 * travel in the arguments and are read in onCreate. onCreateView and onViewCreated build the
 * RecyclerView and an adapter that holds the presenter. onStart asks the presenter to load, and
 * the presenter calls back showProgress, displayQuizList, hideProgress, and launchQuizScreen for
 * taps. View ids come from the imported com.jaldevan.fonctionpublique.R, while the layout,
 * dimension and drawable use the fully qualified balthazar R.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.DividerItemDecoration;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.utils.AnimateUtils;
import com.jaldevan.fonctionpublique.R;

import java.util.ArrayList;
import java.util.List;

public class AnnalsQuizListFragment extends MvpFragment<AnnalsQuizListMvp.IPresenter> implements AnnalsQuizListMvp.IView {

    /**
     * Arguments key for the annals category; onCreate requires it.
     */
    private static final String EXTRA_ANNALS_CATEGORY = "EXTRA_ANNALS_CATEGORY";
    /**
     * Arguments key for the quiz list; onCreate does not check for it.
     */
    private static final String EXTRA_QUIZ_LIST = "EXTRA_QUIZ_LIST";

    //region ATTRIBUTES

    @BindView(R.id.list_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.list_progressbar)
    View progressBar;

    private Unbinder unbinder;
    private AnnalsQuizListAdapter adapter;

    private Category annalsCategory;
    private List<Quiz> quizList;

    //endregion


    //region CONSTRUCTORS

    public static AnnalsQuizListFragment newInstance(@NonNull Category annalsCategory, @NonNull ArrayList<Quiz> quizList) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ANNALS_CATEGORY, annalsCategory);
        // Stored as a parcelable ArrayList, which is why newInstance takes an ArrayList rather
        // than any List.
        args.putParcelableArrayList(EXTRA_QUIZ_LIST, quizList);

        AnnalsQuizListFragment fragment = new AnnalsQuizListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //endregion


    //region IMplementation of Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Only the category is checked; a missing quiz list gives null, which the presenter turns
        // into an empty list.
        if (bundle == null || !bundle.containsKey(EXTRA_ANNALS_CATEGORY)) {
            throw new IllegalArgumentException("Fragment must be created with a category id.");
        }
        annalsCategory = bundle.getParcelable(EXTRA_ANNALS_CATEGORY);
        quizList = bundle.getParcelableArrayList(EXTRA_QUIZ_LIST);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AnnalsQuizListViewHolder sends row taps to presenter.onQuizClicked, so the adapter is
        // given the presenter.
        adapter = new AnnalsQuizListAdapter(presenter);
        // The value is in pixels: getDimensionPixelSize already converts from the
        // dimension resource.
        int paddingPx = getResources().getDimensionPixelSize(com.jaldevan.balthazar.android.R.dimen.spacing_small);
        // Only left and right get padding; top and bottom stay at zero.
        recyclerView.setPadding(paddingPx, 0, paddingPx, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                com.jaldevan.balthazar.android.R.drawable.divider_8dp, true, true));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the progress shown is read again each time the screen comes back
        // into view.
        presenter.loadData(annalsCategory, quizList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Disposing the pending load here stops its callbacks from touching the views that
            // unbind clears next.
            presenter.releaseSubscription();
        }
        unbinder.unbind();
        unbinder = null;
    }

    //endregion


    //region Implementation of MvpFragment

    @Override
    protected AnnalsQuizListMvp.IPresenter createPresenter() {
        // Progress lookups go through the content progression manager from DatasourceFactory.
        return new AnnalsQuizListPresenter(DatasourceFactory.contentProgressionManager(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_simple_list_responsive,
                container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    //endregion


    //region Implementation of AnnalsQuizListMvp.IView

    @Override
    public void showProgress() {
        AnimateUtils.showFadeIn(progressBar, 200);
    }

    @Override
    public void hideProgress() {
        AnimateUtils.hideFadeOut(progressBar, View.INVISIBLE, 200);
    }

    @Override
    public void displayQuizList(List<AnnalsQuizListItem> data) {
        // Replaces the adapter's whole list, including with an empty list on error.
        adapter.setItemList(data);
    }

    @Override
    public void launchQuizScreen(@NonNull Category category, @NonNull Quiz quiz) {
        // The category passed here is the one the presenter stored in loadData.
        QuizActivity.startAnnalQuiz(getContext(), category, quiz);
    }

    //endregion

}
