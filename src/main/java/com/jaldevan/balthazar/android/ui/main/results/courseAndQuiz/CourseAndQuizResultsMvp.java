/*
 * Contract for the course and quiz results screen. The view shows the progress list, the top and
 * flop cards or hides them, and an empty-state error; it also navigates to a tab or a quiz. The
 * presenter loads on resume, handles the error button and releases its subscription when the
 * fragment's view is destroyed.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsMvp;

import java.util.List;

interface CourseAndQuizResultsMvp {

    interface IView extends ContentResultsMvp.IView<CategoryWithIconContentProgression> {
        void selectMainBottomTab(ContentType bottomTabType);

        void setCourseAndQuizProgressList(List<CategoryWithIconContentProgression> itemList);

        void displayCardTop(CategoryWithIconContentProgression parentCategory, CategoryWithIconContentProgression contentProgression);
        void displayCardFlop(CategoryWithIconContentProgression parentCategory, CategoryWithIconContentProgression contentProgression);
        void hideTopAndFlopCards();
        void openQuizPage(Category category);
        void openAnnalsQuizPage(Category category, Quiz annalsQuiz);

        void displayNoContentErrorView();
    }

    interface IPresenter extends ContentResultsMvp.IPresenter<CourseAndQuizResultsMvp.IView> {
        void loadData();

        void onErrorButtonClicked();

        /**
         * Called from the fragment's onDestroyView; loadData runs again on the next onResume.
         */
        void releaseSubscription();
    }

}
