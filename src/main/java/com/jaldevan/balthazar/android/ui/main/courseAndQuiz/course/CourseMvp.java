/*
 * Contract between CourseActivity and its presenter. The presenter loads the chapter through the
 * loadCategory it inherits from GetCategoryMvp. It then pushes titles, the post list or the empty
 * state, menu state and navigation through IView. The activity feeds back page selection, menu
 * clicks and lifecycle events through IPresenter.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

/**
 * Contract of the course screen: the course posts of a chapter, one page each.
 */
interface CourseMvp {

    interface IView extends Mvp.IView, ISharingView {
        void setToolbarTitle(String title);
        /**
         * isLocked tells the view to show the subscription offer instead of the posts. The
         * activity never reads isSingleProductConfigured.
         */
        void displayCourseList(Category parentCategory, List<Post> coursePosts, boolean isLocked, boolean isSingleProductConfigured);
        void displayEmptyView();
        void hideEmptyView();
        void hideContentView();
        void displayShareButton();
        void hideShareButton();
        /**
         * Rebuilds the options menu so its favourite title follows isFavorite.
         */
        void refreshOptionMenu();
        void openEmailToReportContent(String disciplineTitle, String chapterTitle, String postTitle, String userInfo);
        void openSubscriptionPage(String productVendorId);
        void redirectToNomadPlusTab();
        void finishScreen();
    }

    interface IPresenter extends GetCategoryMvp.IPresenter<IView> {
        /**
         * Must be called before loading so the matching page can open first.
         */
        void setPreselectedPostId(String preselectedPostId);
        /**
         * The activity never calls this. It carries the question and quiz session a course was
         * opened from.
         */
        void setFromQuestion(boolean fromQuestion, String questionId, String appEventQuizSessionId);
        void setCurrentPostSelected(Post post);
        void onShareButtonClicked();
        void onFavoriteButtonClicked();
        /**
         * Read synchronously each time the menu is built, so it must answer without waiting on a
         * load.
         */
        boolean isFavorite();
        void onReportContentClicked();
        void onCloseToolbarButtonClicked();
        void onSubscribeToUnlockButtonClicked();
        void onActivityBecameForeground();
        void onActivityBecameBackground();
        void onDestroy();
    }
}
