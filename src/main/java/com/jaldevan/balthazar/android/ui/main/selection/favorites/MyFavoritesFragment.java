/*
 * Favorites screen that shows favorites grouped into collapsible sections, a progress bar while
 * loading, or an empty-state view whose button leads to the courses tab. The presenter loads data
 * on every resume and after a return from the chapter screen, then calls back into onDataRetrieved
 * and the display methods; its subscription is released on pause. The sectioned adapter is rebuilt
 * on every load, and each section changes its own list when an item is removed. The list, progress
 * bar and error view are shown one at a time: the chosen one fades in while the others fade out.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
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
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ChapterContentActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.LibraryBookSwitcherFragment;
import com.jaldevan.fonctionpublique.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;
import java.util.Map;

public class MyFavoritesFragment extends AbstractMainFragment<MyFavoritesMvp.IPresenter> implements MyFavoritesMvp.IView, ErrorView.ErrorButtonListener {

    public static MyFavoritesFragment newInstance() {
        return new MyFavoritesFragment();
    }

    /**
     * Tags launches of the chapter screen so onActivityResult reloads only when returning from it.
     */
    private static final int STUDY_CONTENT_SCREEN_REQUEST_CODE = 25;

    @BindView(R.id.list_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.list_errorview)
    ErrorView errorView;
    @BindView(R.id.list_progressbar)
    View progressBar;

    private SectionedRecyclerViewAdapter adapter;
    private Unbinder unbinder;
    private View rootView;
    private boolean isTablet;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_home_favorites, container, false);
        // The unbinder is kept so onDestroyView can release the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    protected MyFavoritesMvp.IPresenter createPresenter() {
        return new MyFavoritesPresenter(
                DatasourceFactory.getMemberSyncedDataSource(requireContext()),
                DatasourceFactory.libraryBookContentDatasource(requireContext())
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(getString(com.jaldevan.balthazar.android.R.string.favoritesScreen_navBar_title), false, null);
        // The adapter is created here, before onResume starts the first load, so onDataRetrieved
        // always finds it set.
        initRecyclerView();
        initErrorView();
        setupLibraryBookSwitcher();
    }

    private void initRecyclerView() {
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initErrorView() {
        errorView.setErrorTitle(com.jaldevan.balthazar.android.R.string.podcastsScreen_emptyView_title);
        errorView.setErrorTitleColorRes(com.jaldevan.balthazar.android.R.color.colorGreyDark);
        errorView.setErrorText(com.jaldevan.balthazar.android.R.string.favoritesScreen_emptyView_description);
        errorView.setErrorTextColorRes(com.jaldevan.balthazar.android.R.color.colorGrey);
        errorView.setErrorIcon(com.jaldevan.balthazar.android.R.drawable.sad);
        // The fragment receives the empty-state button clicks in onErrorButtonClicked.
        errorView.setErrorButtonListener(this);
        errorView.setErrorButtonTextRes(com.jaldevan.balthazar.android.R.string.favoritesScreen_emptyView_action_title);

    }

    @Override
    public void onDataRetrieved(Map<String, List<MyFavoriteItem>> data) {
        // Old sections are cleared first so a reload does not stack duplicates. Each map key is
        // both the section tag and its header title, and sections appear in the map's iteration
        // order.
        adapter.removeAllSections();

        for (Map.Entry<String, List<MyFavoriteItem>> entry : data.entrySet()) {
            // Each section gets the shared adapter and presenter so its own remove handler can
            // update the adapter directly.
            adapter.addSection(entry.getKey(), new ExpandableFavoriteListSection(entry.getKey(), entry.getValue(), presenter, adapter));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveDataItem(int removedDataItemPosition, String parentTitle) {
        // The section has already removed the row itself; this only checks whether anything is
        // left. For example, removing the last favorite of the only section also removes that
        // section, the count drops to 0, and the empty state shows.
        if (adapter.getItemCount() == 0) {
            displayErrorView();
        }
    }



    private void setupLibraryBookSwitcher() {
        LibraryBookSwitcherFragment fragment = LibraryBookSwitcherFragment.Companion.newInstance();
        // commitAllowingStateLoss lets the transaction go ahead even after the state has been
        // saved, where a plain commit would throw.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container_fragment_switcher_librarybooks, fragment)
                .commitAllowingStateLoss();
    }


    @Override
    public void launchCourseScreen(Category category) {
        Intent intent = ChapterContentActivity.Companion.getStartingIntent(requireContext(), category);
        startActivityForResult(intent, STUDY_CONTENT_SCREEN_REQUEST_CODE);
    }

    @Override
    public void launchQuizScreen(Category category) {
        Intent intent = ChapterContentActivity.Companion.getStartingIntent(requireContext(), category);
        startActivityForResult(intent, STUDY_CONTENT_SCREEN_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the chapter screen trigger a reload; all other results go to the
        // superclass.
        if (requestCode == STUDY_CONTENT_SCREEN_REQUEST_CODE) {
            presenter.loadData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up favorites changed on other screens.
        refresh();
    }

    private void refresh() {
        presenter.loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the load started in onResume, so no load keeps running while the screen is
        // paused.
        presenter.releaseSubscription();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which is why the fade-out listeners below check for
        // null: an animation can end after this point.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void displayContentList() {
        // The listener is cleared before cancelling, so a pending fade-out's end callback cannot
        // hide the view again.
        recyclerView.animate().setListener(null).cancel();
        // A hidden list starts from alpha 0, while a visible but part-faded list fades from its
        // current alpha. For example, a visible list at alpha 0.4 animates from 0.4 up to 1.
        if (recyclerView.getVisibility() != View.VISIBLE || recyclerView.getAlpha() < 1f) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setAlpha(0.0f);
                recyclerView.setVisibility(View.VISIBLE);
            }
            recyclerView.animate().alpha(1.0f).setListener(null);
        }
        hideProgressBar();
        hideErrorView();
    }

    @Override
    public void displayProgressBar() {
        progressBar.animate().setListener(null).cancel();
        if (progressBar.getVisibility() != View.VISIBLE || progressBar.getAlpha() < 1f) {
            // Unlike the list, the progress bar always restarts from alpha 0, even when it is
            // partly visible.
            progressBar.setAlpha(0.0f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate().alpha(1.0f).setListener(null);
        }
        hideContentList();
        hideErrorView();
    }

    @Override
    public void displayErrorView() {
        errorView.animate().setListener(null).cancel();
        if (errorView.getVisibility() != View.VISIBLE || errorView.getAlpha() < 1f) {
            errorView.setAlpha(0.0f);
            errorView.setVisibility(View.VISIBLE);
            errorView.animate().alpha(1.0f).setListener(null);
        }
        hideContentList();
        hideProgressBar();
    }

    private void hideContentList() {
        // Only a visible view is faded. It is set INVISIBLE when the fade ends, so it keeps its
        // layout space.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.animate().setListener(null).cancel();
            recyclerView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (MyFavoritesFragment.this.recyclerView != null) {
                        MyFavoritesFragment.this.recyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void hideProgressBar() {
        // Same fade-out as the list: the old listener is cleared, then the bar fades and goes
        // INVISIBLE at the end unless the view has been unbound.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.animate().setListener(null).cancel();
            progressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (MyFavoritesFragment.this.progressBar != null) {
                        MyFavoritesFragment.this.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void hideErrorView() {
        // Same fade-out for the error view, guarded against an unbind that happens before the fade
        // ends.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.animate().setListener(null).cancel();
            errorView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (MyFavoritesFragment.this.errorView != null) {
                        MyFavoritesFragment.this.errorView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onErrorButtonClicked() {
        // Switches the host's bottom tab to courses and quizzes; when the fragment is hosted by
        // any other activity, the button does nothing.
        if (getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity) getLifecycleActivity()).selectMainBottomTab(ContentType.COURSE_AND_QUIZ);
        }
    }

    @Override
    protected boolean displaySearchIcon() {
        // Asks the base fragment to show the search icon in this screen's toolbar.
        return true;
    }


}
