/*
 * Declares the contract between one question page's view and its presenter, as two nested
 * interfaces. The presenter takes the page's inputs through setters (quiz, quiz and question ids,
 * session id, position, total, training type, sponsor id, random flag). It also takes the page's
 * events: choice clicks, button clicks, ad callbacks, audio stop, and changes of visibility,
 * foreground state and explanation display. The view renders back the question, answers, buttons,
 * counters, ad image, banner and audio.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;

import java.util.List;

/**
 * Contract of one question page of a quiz.
 */
interface QuestionMvp {

    /**
     * Besides the common Mvp view methods, a question page view must also implement
     * ISponsorFormRedirectView.
     */
    interface IView extends Mvp.IView, ISponsorFormRedirectView {
        /**
         * Choice positions travel as Integer lists, both for the right answers and for the choices
         * already selected.
         */
        void displayQuestion(Question question, List<Integer> rightAnswerIndexes, QuestionProgressionStatus questionStatus,
                             List<Integer> preSelectedChoices, boolean displayAnswer, boolean forceDisplayStatus);
        void displayAnswer(boolean isRight);
        void displayRightAnwsers(List<Integer> rightAnswerIndexes);
        void highlightRightAnswer(List<Integer> rightAnswerIndexes, List<Integer> preSelectedChoices);
        /**
         * Declared void, so any selection it gathers cannot come back to the caller as a return
         * value.
         */
        void getSelectedIndexes();
        void onQuestionAnswered(Question question, boolean flippToExplanation, boolean answerRight);
        void displayAdImage(NativeCustomFormatAd adImage, int totalQuestions);
        void displayCustomerBanner(CategoryWithIcon categoryWithIcon);
        void displayExamMode();
        void displayExerciceIndex(int index, int total);
        void displayPositionInExercice(int index, int total);
        void displayQuizWordingButton();
        void displayQuizWordingDialog(Quiz quiz);
        void displayExplanationButton();
        void displayNextButton();
        void hideNextButton();
        void displayNextQuestion();
        void jumpToNextQuestion();
        void displayEndQuizButton(boolean displayExplanationButton);
        void displayValidateExamButton();
        void displayValidateQuestionButton();
        void hideValidateButon();
        void validateExam();
        void enableBottomButton();
        void disableBottomButton();
        void hideBottomButton();
        void disableTouchOnQuestion();
        void setAudioMedia(MediaWithFile mediaWithFile);
        void setQuestionQuizSoundButtonVisible(boolean visible);
        void stopAudioMedia();
        void hideQuestionCounter();
    }

    /**
     * Bound to this file's IView through the type parameter of GetCategoryMvp.IPresenter, so the
     * presenter is attached to a question page view.
     */
    interface IPresenter extends GetCategoryMvp.IPresenter<IView> {
        void setQuiz(Quiz quiz);
        /**
         * Takes the app-event quiz session id in the same call as the quiz id.
         */
        void setQuizId(String quizId, String appEventQuizSessionId);
        void setQuestionId(String questionId);
        String getQuestionId();
        String getAppEventQuizSessionId();
        void setTrainingType(TrainingType trainingType);
        void setQuestionIndex(int questionIndex);
        void setTotalNumberOfQuestion(int nbQuestions);
        void setIsRandomQuizQuestion(boolean random);
        void setParentSponsorInfo(String sponsorInfoId);
        void loadQuestion();
        void onAdClicked(NativeCustomFormatAd customFormatAd);
        void onAdImageLoaded(NativeCustomFormatAd customFormatAd);
        /**
         * Choices are reported in two ways: onChoiceClicked gives one question number and one
         * choice number, and onChoiceSelected gives a whole list of selected indexes.
         */
        void onChoiceClicked(int questionNumber, int choiceNumber);
        void onChoiceSelected(List<Integer> selectedList);
        void onValidateButtonClicked();
        void onEndExamButtonClicked();
        void onNextButtonClicked();
        void onShowQuizWordingButtonClicked();
        void refreshBottomButton();
        void stopAudioMedia();
        void onCustomerBannerClicked(CategoryWithIcon categoryWithIcon);
        /**
         * Visibility reaches the presenter in two forms: as separate became-visible and
         * became-not-visible calls, and as onFragmentIsVisibleChanged with a flag. Appearance and
         * foreground state have their own pairs below.
         */
        void onFragmentBecameVisible();
        void onFragmentBecameNotVisible();
        void onFragmentIsVisibleChanged(boolean isVisible);
        void questionAppeared();
        void questionDisappeared();
        void onFragmentBecameForeground();
        void onFragmentBecameBackground();
        void onExplanationVisibilityChanged(boolean isDisplayingExplanation);
    }
}
