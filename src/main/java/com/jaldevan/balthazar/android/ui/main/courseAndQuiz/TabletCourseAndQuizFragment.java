/*
 * Tablet screen that shows a category's disciplines in a list pane and opens a chosen discipline
 * either in its own activity or in a details pane beside the list. onCreate reads the required
 * category from the arguments. onCreateView inflates the layout, binds the error view and puts a
 * DisciplineListFragment into the list container, and onViewCreated then fills in the error view.
 * The embedded list reports selections through onDisciplineOpen. The Unbinder made in onCreateView
 * is released in onDestroyView.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list.DisciplineChaptersListFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragmentListener;
import com.jaldevan.balthazar.android.utils.ContentUtils;

public class TabletCourseAndQuizFragment extends AbstractMainFragment<CourseAndQuizTabletMvp.IPresenter>
    implements CourseAndQuizTabletMvp.IView, ErrorView.ErrorButtonListener, DisciplineListFragmentListener {


    /**
     * Bundle key under which newInstance stores the category and onCreate reads it back.
     */
    private static final String CATEGORY_EXTRA_KEY = "EXTRA_CATEGORY";


    //region ATTRIBUTES

    @BindView(R.id.course_discipline_list_errorview)
    ErrorView errorView;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, so onDestroyView
     * relies on onCreateView having run first.
     */
    private Unbinder unbinder;

    private Category category;

    //endregion


    //region CONSTRUCTORS

    public static TabletCourseAndQuizFragment newInstance(Category category) {
        // Keeping the category in the arguments rather than a field lets the system restore it
        // when it re-creates the fragment.
        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_EXTRA_KEY, category);

        TabletCourseAndQuizFragment fragment = new TabletCourseAndQuizFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //endregion


    //region IMplementation of Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Fails fast when the fragment was not built through newInstance; a key stored with a null
        // value still passes, leaving category null.
        if (bundle == null || !bundle.containsKey(CATEGORY_EXTRA_KEY)) {
            throw new IllegalArgumentException("Fragment must be created with a category id.");
        }
        category = bundle.getParcelable(CATEGORY_EXTRA_KEY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound errorView; the unbinder is then nulled because a second unbind on the
        // same binding throws.
        unbinder.unbind();
        unbinder = null;
    }

    //endregion


    //region Implementation of MvpFragment

    @Override
    protected CourseAndQuizTabletMvp.IPresenter createPresenter() {
        return new CourseAndQuizTabletPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_course_and_quiz, container, false);
        unbinder = ButterKnife.bind(this, view);
        // With a null category no list fragment is added and the list container stays empty;
        // replace keeps a single list fragment in the container.
        if (category != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_fragment_list, DisciplineListFragment.Companion.newInstanceAsMainTab(category))
                    .commit();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // errorView is only bound once onCreateView has run, so its setup cannot move earlier than
        // this.
        setUpErrorView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When activityListener is null, the search and more-menu icons are simply not set up for
        // this fragment.
        if (activityListener != null) {
            activityListener.setupSearchIcon(displaySearchIcon());
            activityListener.setupMoreMenuIcon(displayMoreIcon());
        }
    }

    //endregion


    //region Implementation on AbstractMainFragment

    @Override
    protected boolean displaySearchIcon() {
        return true;
    }

    //endregion


    private void setUpErrorView() {
        errorView.setErrorIcon(R.drawable.sad);
        errorView.setErrorTitle(getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_title));
        errorView.setErrorText(getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_details));
        // The button takes the profile-edit label and reports taps to onErrorButtonClicked, which
        // opens profile editing.
        errorView.setErrorButtonListener(getString(R.string.profileUserScreen_profiling_infos_edit_button_text), this);
    }


    //region Implementation of ErrorButtonListener

    @Override
    public void onErrorButtonClicked() {
        //Edit profiling
        startActivity(LoginActivity.getEditProfilingStartingIntent(getContext()));
    }

    //endregion

    @Override
    public void onDisciplineOpen(@NonNull Category category) {

        // When ContentUtils finds further disciplines, super-disciplines, sections or
        // interdisciplines for the category in the library content datasource, a full
        // DisciplineListActivity opens; otherwise the category's chapters replace the details
        // pane.
        if (ContentUtils.INSTANCE.containsDisciplineOrSuperDisciplinesOrSectionsOrInterdisciplines(
                DatasourceFactory.libraryBookContentDatasource(requireContext()), category)) {
            startActivity(DisciplineListActivity.Companion.getStartingIntent(requireContext(), category));
        } else {
            // commitAllowingStateLoss lets the swap go through even after the state has been
            // saved, at the cost that this change may not survive state restoration.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_fragment_details,
                            DisciplineChaptersListFragment.Companion.newInstance(category))
                    .commitAllowingStateLoss();
        }
    }
}
