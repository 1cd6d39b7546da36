/*
 * Callbacks a question page uses to steer its host: swiping, moving to the next question, the
 * question counter, answer results, exam pause or validate, the related course and the ad next
 * button.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import com.jaldevan.balthazar.android.core.model.content.Question;

/**
 * The screen (or parent fragment) hosting the question pages of a quiz.
 */
public interface QuestionFragmentActivity {

    void allowSwipingNextQuestion();
    void disableSwipingNextQuestion();
    void displayNextQuestion();
    /**
     * The current page is passed in so the host can tell which page asked to advance.
     */
    void autoDisplayNextQuestion(QuestionItemFragment currentItem);
    void refreshQuestionCount(int questionIndex, int totalQuestions);
    void hideQuestionCount();
    void onQuestionAnswered(Question question, boolean answerRight);
    void onDisplayEndQuizButton();
    void onValidateExamClicked();
    void onPauseExamClicked();
    void onRelatedCourseButtonClicked();
    void displayAdsNextButton();
    void onInterstitialAdNextButtonClicked();
}
