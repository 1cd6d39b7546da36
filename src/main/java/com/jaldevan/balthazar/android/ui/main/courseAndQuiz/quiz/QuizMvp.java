/*
 * Declares both halves of the quiz screen contract. IView lists what a presenter can ask the
 * screen to do: fill the question pager, lock or unlock the current question, run the exam timer,
 * open the confirmation dialogs and launch the screens that follow. IQuizPresenter lists the
 * setters that describe the quiz, plus the callbacks the screen forwards for user actions,
 * lifecycle changes and timer ticks. Each exam dialog on the view has matching confirm and cancel
 * callbacks on the presenter.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;

import java.util.List;

/**
 * Contract of the quiz screen: a pager of questions (and ads), an optional exam timer, and the
 * screens that follow the quiz.
 */
public interface QuizMvp {

    /**
     * Besides the quiz calls, an implementation must also cover everything that Mvp.IView and
     * ISharingView declare.
     */
    interface IView extends Mvp.IView, ISharingView {
        boolean checkOnline();
        void setToolbarTitle(String title);
        void setToolbarTitleForMultiQuiz(String title, int quizNumber);
        void displayToolbarMenu();
        void hideToolbarMenu();
        void refreshOptionMenu();
        /**
         * Takes the whole page list in one call, together with the lock and single-product flags
         * for those pages. The question count is passed separately from the list.
         */
        void fillViewPagerWithQuestionList(Category parentCategory, List<IQuestionItem> questionItemList, int questionsCount,
                                           boolean isLocked, boolean isSingleProductConfigured);
        void focusQuestion(int questionIndex);
        void setFirstUnansweredQuestionIndex(int questionIndex);
        void displayNextQuestion();
        void refreshBottomButton();
        void disableSwipingNextQuestion();
        void enableInteractionWithCurrentQuestion();
        void disableInteractionWithCurrentQuestion();
        void displayRelatedCourseButton(boolean display);
        void hideContentView();
        void hideErrorView();
        void displayNoCategoryErrorView();
        void displayNoQuestionsErrorView();
        void onAdFailedToLoad(int adIndex);
        /**
         * The timer methods use different units: startTimer takes seconds already elapsed (90 for
         * a minute and a half in), while updateTimerView takes seconds left.
         */
        void startTimer(int timeElapsedInSeconds);
        void pauseTimer();
        void updateTimerView(int durationLeftInSeconds);
        /**
         * The presenter declares a matching pair for each of these dialogs:
         * onPauseExamConfirmed/Canceled, onValidateExamConfirmed/Canceled, and
         * onKeepGoing/onStopAfterExamDurationElapsed.
         */
        void displayConfirmPauseExamDialog();
        void displayConfirmValidateExamDialog();
        void displayExamDurationElapsedDialog();
        void launchQuizResultsScreen(Category parentCategory, TrainingType trainingType, boolean allQuestionsFinished,
                                     ContentType secondaryQuizType, String quizIdForEvents);
        void launchRandomQuizResultsScreen(String quizIdForEvents);
        void launchAnnalsQuizResultsScreen(Category parentCategory, Quiz annalsQuiz, String quizAnnalId);
        void startDimensionTestResultsScreen(Category dimensionTestCategory, Category resultCategory);
        void launchCourseScreen(Category category);
        void openEmailToReportContent(String disciplineTitle, String categoryTitle, String quizTitle, String questionFirstLine,
                                      String userInfo, boolean isAnnalsQuiz);
        void openSubscriptionPage(String productVendorId);
        void redirectToNomadPlusTab();
        void showSignupMandatoryPage();
        void finishScreen();
    }

    /**
     * Typed to this contract's IView through GetCategoryMvp.IPresenter, so it also carries
     * whatever that interface declares.
     */
    interface IQuizPresenter extends GetCategoryMvp.IPresenter<IView> {
        /**
         * Setters describing which kind of quiz is shown, declared apart from getQuiz and the load
         * calls below.
         */
        void setTrainingType(TrainingType trainingType);
        void setQuizType(ContentType assessmentType);
        void setAnnalsQuiz(Quiz annalsQuiz);
        void setIsAdventureQuiz(boolean isAdventureQuiz);
        void setDimensionTestQuiz(boolean isDimensionTestQuiz);
        Quiz getQuiz(String quizId);
        void loadRandomQuestions(Category category);
        void loadSponsorInfoQuiz(String quizId, String parentSponsorInfoId);
        void onStartDraggingQuestion();
        void onQuestionFocused(int questionNumber);
        void onPageSelected(int position);
        void onQuestionAnswered(Question question, boolean isCorrect);
        void onQuizFinished(boolean allQuestionsFinished);
        void onAdsNextButtonClicked();
        void onReportContentCliked();
        void onScreenResumed();
        void onScreenPaused();
        void onScreenDestroyed();
        void onBackOrCloseClicked();
        void onRelatedCourseButtonClicked();
        /**
         * Unlike the other callbacks, it hands a boolean back to the timer code on each tick.
         */
        boolean onTimerTick(int timeInSeconds);
        void onPauseExamConfirmed();
        void onPauseExamCanceled();
        void onValidateExamConfirmed();
        void onValidateExamCanceled();
        void onKeepGoingAfterExamDurationElapsed();
        void onStopAfterExamDurationElapsed();
        void onShareButtonClicked();
        void onFavoriteButtonClicked();
        boolean isFavorite();
        boolean canFavorite();
        boolean isCurrentItemAd();
        boolean hasWordingExercise();
        void releaseSubscription();
        void onSubscribeToUnlockButtonClicked();
        /**
         * Declared apart from onScreenResumed and onScreenPaused, so app-level foreground changes
         * reach the presenter as their own events.
         */
        void onActivityBecameForeground();
        void onActivityBecameBackground();
    }
}
