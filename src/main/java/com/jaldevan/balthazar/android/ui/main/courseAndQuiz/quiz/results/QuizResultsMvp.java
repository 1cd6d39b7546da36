/*
 * Declares the older results screen's contract. The view side shows the score, the mention, the
 * elapsed time and multi-quiz scores, offers retry, library and share options, and launches the
 * next screens. The presenter side takes quiz settings, loads random or annal quiz results, and
 * receives the screen's button callbacks. The interface is package-private, so only code in the
 * results package can use it.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results;

import com.jaldevan.balthazar.android.core.model.CategoryLibraryType;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;

import java.util.List;

/**
 * Contract of the older quiz results screen.
 */
interface QuizResultsMvp {

    /**
     * Besides the calls below, the view also takes everything in Mvp.IView and ISharingView.
     */
    interface IQuizResultsView extends Mvp.IView, ISharingView {
        void setToolbarTitle(String title);
        void displayProgressbar();
        void hideProgressbar();
        void setMention(int mentionRes);
        /**
         * The percentage arrives as a float, while setMention takes a resource id chosen by the
         * presenter.
         */
        void setCorrectAnswersPercentage(float correctAnswersPercentage);
        void setAnswersDetails(CategoryWithIconContentProgression category);
        void setTimeElapsedToScoreExtraView(int timeElapsed);
        void displayMultiQuizScore(List<Integer> secondaryQuizResults, List<ContentType> secondaryQuizAvailable, Category category);
        void showSecondaryQuizLocked(int score, int quizStepReachedBeforeLocked);
        /**
         * The retry options shown here come back through the presenter's onRetryOptionSelected,
         * with the chosen mode and a quiz position.
         */
        void displayRetryOptionsDialog(List<QuizRetryMode> quizRetryModes, int quizStep);
        void displayButtonCourse();
        void displayLibraryBook(LibraryBook libraryBook);
        void displayMoreFromLibraryBookButton(CategoryLibraryType libraryType);
        void displaySpecialShareButton(String webShareUrl, boolean isChallenge);
        void doDisplayWebShareDialog(SharingType sharingType, String shareBodyFallback, String shareBody, String shareSubject);
        void showNextButton();
        void showResetButton();
        void hideResetButton();
        /**
         * Each launch method targets a different kind of quiz, so the presenter picks the one
         * matching the quiz being retried.
         */
        void launchQuizScreen(Category category, TrainingType trainingType);
        void launchSecondaryQuizScreen(Category category, TrainingType trainingType, ContentType secondaryQuizType);
        void launchAnnalQuizScreen(Category category, Quiz quiz);
        void launchQuizPersoScreen(Category category);
        void launchRandomQuizScreen();
        void openCoursePage(Category course);
        void finishScreen();
    }

    /**
     * Typed to IQuizResultsView through GetCategoryMvp.IPresenter, so it also carries whatever
     * that interface declares.
     */
    interface IQuizResultsPresenter extends GetCategoryMvp.IPresenter<IQuizResultsView> {
        void setTrainingType(TrainingType trainingType);
        void setIsAdventureQuiz(boolean isAdventureQuiz);
        void setQuizIdForAppEvent(String quizIdForAppEvent);
        Category getDiscipline();
        void loadRandomQuizResults(Category disciplineForQuiz);
        void loadAnnalQuizResults(Category category, Quiz quiz);
        void shouldTrackFinishQuizResult();
        /**
         * Overloaded: one form takes no position and the other takes a quiz position, for screens
         * that show several quizzes.
         */
        void onRetryButtonClicked();
        void onRetryButtonClicked(int quizPosition);
        void onRetryButtonToAccessSecondaryQuizClicked(int quizPosition);
        void onRetryOptionSelected(QuizRetryMode quizRetryMode, int quizPosition);
        /**
         * Receives the quiz number together with its correct-answer percentage, so the presenter
         * can decide without looking the score up again.
         */
        void onSecondaryQuizClicked(int quizNumber, int percentageCorrectAnswers);
        void onShareButtonClicked();
        void onShareWebLinkButtonClicked(String webLink, boolean isActuQuiz);
        void onButtonSnapchatClicked();
        void onButtonRelatedCourseClicked();
        void onMoreFromLibraryBookButtonClicked(CategoryLibraryType libraryType);
        void onNextButtonClicked();
        void onCloseToolbarButtonClicked();
        void releaseSubscription();
    }
}
