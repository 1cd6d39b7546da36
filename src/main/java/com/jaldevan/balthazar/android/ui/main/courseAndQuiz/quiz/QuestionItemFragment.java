package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

/**
 * A page of the quiz pager (a question or an ad), driven by the quiz screen.
 */
public interface QuestionItemFragment {

    /**
     * Called by the quiz screen, so the page has no control over when this runs.
     */
    void refreshBottomButton();
    void onBottomButtonClicked();
    /**
     * isFlipping lets the page tell a card flip apart from other reasons for a change.
     */
    void enableInteraction(boolean isFlipping);
    void disableInteraction(boolean isFlipping);
}
