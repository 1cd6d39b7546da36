/*
 * Loads one post from the library book datasource and pushes its title and content to the view,
 * showing the progress bar and hiding the content while the fetch runs.
 */
package com.jaldevan.balthazar.android.ui.others.singlePost;

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

class SinglePostPresenter extends BasePresenter<SinglePostMvp.IView> implements SinglePostMvp.IPresenter {

    private final ILibraryBookContentDatasource contentDatasource;

    SinglePostPresenter(ILibraryBookContentDatasource contentDatasource) {
        this.contentDatasource = contentDatasource;
    }

    @Override
    public void loadPost(String postId) {
        view.displayProgressBar();
        view.hideContent();
        contentDatasource.fetchPost(postId, SinglePostPresenter.this::onGetCourseCompleted);
    }

    private void onGetCourseCompleted(Post post) {
        // The callback may arrive after the view is detached, hence the null check; a null post
        // hides the spinner but leaves the content hidden.
        if (view != null) {
            view.hideProgressBar();
            if (post != null) {
                view.setToolbarTitle(post.getTitle());
                view.setPostContent(post.getContent());
            }
        }
    }

}
