/*
 * Hosts the tablet course chapter list: it receives a category and posts through its arguments,
 * shows them in a vertical RecyclerView and reports chosen chapters to its activity. The presenter
 * loads the posts and calls back displayPostList, and on first display the first post is selected
 * automatically. A chapter selection comes back through onPostChapterSelected, which moves the
 * adapter highlight and forwards the post to the activity listener. From onCreate until onDestroy
 * the fragment also listens for application foreground and background changes, and passes them to
 * the presenter, which opens and closes post view events.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.ForegroundLifecycleCallback;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.fonctionpublique.R;

import java.util.ArrayList;
import java.util.List;

public class TabletCoursePostListFragment extends MvpFragment<TabletCoursePostListMvp.IPresenter> implements TabletCoursePostListMvp.IView, ForegroundLifecycleCallback.Listener {

    @BindView(R.id.list_recyclerview)
    RecyclerView recyclerView;

    /**
     * Key for the post list in the arguments; the category is stored under a separate fixed key.
     */
    private static final String POSTS_LIST_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.TabletCoursePostListFragment.postLists";

    private Unbinder unbinder;

    private TabletCoursePostListAdapter adapter;

    private List<Post> postList;

    private Category parentCategory;


    private CoursePostListFragmentListener mListener;


    /**
     * The arguments are the fragment's only input; onCreate reads the category and post list back
     * from them.
     */
    public static TabletCoursePostListFragment newInstance(Category parentCategory, ArrayList<Post> postLists) {
        TabletCoursePostListFragment fragment = new TabletCoursePostListFragment();

        Bundle args = new Bundle();
        args.putParcelable("EXTRA_CATEGORY", parentCategory);
        args.putParcelableArrayList(POSTS_LIST_EXTRA_KEY, postLists);
        fragment.setArguments(args);

        return fragment;
    }


    public TabletCoursePostListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            // The category is read only when the post list key is present, so arguments without
            // that key leave both fields null.
            if (b.containsKey(POSTS_LIST_EXTRA_KEY)) {
                postList = b.getParcelableArrayList(POSTS_LIST_EXTRA_KEY);
                parentCategory = b.getParcelable("EXTRA_CATEGORY");
            }
        }
        if (getLifecycleActivity() != null) {
            // Paired with removeListener in onDestroy, so this fragment stops receiving foreground
            // changes once it is destroyed.
            ForegroundLifecycleCallback.get(getLifecycleActivity().getApplication()).addListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_list_only, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity listener is optional; if the activity does not implement it, a selection
        // only moves the highlight.
        if(getLifecycleActivity() instanceof CoursePostListFragmentListener) {
            mListener = (CoursePostListFragmentListener) getLifecycleActivity();
        }

        // The adapter must exist before loading, because the presenter answers directly through
        // displayPostList, which uses it.
        setupRecyclerView();

        ((TabletCoursePostListMvp.IPresenter) presenter).loadCoursePosts(parentCategory, postList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(presenter != null) {
            // Lets the presenter send the exit event for the current post before the views go
            // away.
            presenter.onViewDestroyed();
        }

        // Clears the bound views; the binding throws on a second unbind, and the field is set to
        // null afterwards.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onDestroy() {
        if (getLifecycleActivity() != null) {
            ForegroundLifecycleCallback.get(getLifecycleActivity().getApplication()).removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected TabletCoursePostListMvp.IPresenter createPresenter() {
        // Each fragment gets its own presenter, with a content datasource and an app events
        // manager built from the context.
        return new TabletCoursePostListPresenter(DatasourceFactory.libraryBookContentDatasource(requireContext()),  DatasourceFactory.appEventsManager(requireContext()));
    }

    /**
     * Init views.
     */
    private void setupRecyclerView() {
        adapter = new TabletCoursePostListAdapter(presenter);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPostChapterSelected(int position, Post post) {
        // Called by the presenter for taps and for the automatic first selection, so the highlight
        // follows the presenter's choice.
        adapter.setSelectedPosition(position);
        if(mListener != null) {
            mListener.onPostChapterSelected(post);
        }
    }

    /*****************************************************************************************
     * IView methods
     *****************************************************************************************/

    @Override
    public void displayPostList(List<Post> postList) {
        adapter.setItemList(this.postList);
        // Runs only on first display: -1 means nothing is chosen yet, so post 0 is selected as if
        // tapped, which also starts its view event. The list is non-empty here because
        // loadCoursePosts skips empty lists.
        if(adapter.getSelectedPosition() == -1){
            presenter.onPostClicked(0, postList.get(0));
            adapter.setSelectedPosition(0);
        }
    }

    /*****************************************************************************************
     * ForegroundLifecycleCallback.Listener methods
     *****************************************************************************************/
    @Override
    public void onBecameForeground() {
        // Forwarded only when a presenter exists; the presenter reopens the current post's view
        // event.
        if(presenter != null) {
            presenter.onActivityBecameForeground();
        }
    }

    @Override
    public void onBecameBackground() {
        // Forwarded only when a presenter exists; the presenter closes the current post's view
        // event.
        if(presenter != null) {
            presenter.onActivityBecameBackground();
        }
    }

    /*****************************************************************************************
     * Listener definition for parent activity
     *****************************************************************************************/
    public interface CoursePostListFragmentListener {
        /**
         * Implemented by the host activity to receive the post whose chapter was chosen.
         */
        void onPostChapterSelected(Post post);
    }
}
