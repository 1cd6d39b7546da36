/*
 * Contract between the annals quiz list fragment and its presenter. The view shows or hides
 * progress, shows rows and opens a quiz, and the presenter loads rows, cancels pending work and
 * handles quiz taps.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

interface AnnalsQuizListMvp {

    interface IView extends Mvp.IView {

        void showProgress();

        void hideProgress();

        void displayQuizList(List<AnnalsQuizListItem> items);

        void launchQuizScreen(@NonNull Category category, @NonNull Quiz quiz);

    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        /**
         * The category becomes the parent passed along on later quiz taps; a null quizList yields
         * an empty list.
         */
        void loadData(Category category, List<Quiz> quizList);

        void releaseSubscription();

        void onQuizClicked(@NonNull Quiz quiz);

    }

}
