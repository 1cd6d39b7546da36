package com.jaldevan.balthazar.android.ui.others.singlePost;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

/**
 * Contract of the screen showing a single post.
 */
interface SinglePostMvp {

    interface IView extends Mvp.IView {
        void setToolbarTitle(String title);
        void setPostContent(String content);
        void displayProgressBar();
        void hideProgressBar();
        void hideContent();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        /**
         * Loads the post by id; the view gets its title and content through the methods above.
         */
        void loadPost(String postId);
    }
}
