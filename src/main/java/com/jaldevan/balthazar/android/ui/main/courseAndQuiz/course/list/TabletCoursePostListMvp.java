/*
 * Declares the contract between the tablet chapter list fragment and its presenter: the view
 * displays posts and reflects the chosen chapter, and the presenter loads posts, handles taps and
 * tracks lifecycle changes.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.list;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

interface TabletCoursePostListMvp {

    interface IView extends Mvp.IView {

        void displayPostList(List<Post> postList);

        /**
         * Called back by the presenter with the chosen row position and its post.
         */
        void onPostChapterSelected(int positon, Post post);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void onPostClicked(int position, Post post);
        void loadCoursePosts(Category category, List<Post> postList);

        /**
         * Called when the application comes to the foreground.
         */
        void onActivityBecameForeground();

        /**
         * Called when the application goes to the background.
         */
        void onActivityBecameBackground();

        /**
         * Called when the fragment's view is destroyed, before its bindings are cleared.
         */
        void onViewDestroyed();
    }
}
