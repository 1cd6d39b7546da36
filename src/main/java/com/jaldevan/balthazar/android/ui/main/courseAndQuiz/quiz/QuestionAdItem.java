package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

/**
 * An ad page between questions; adIndex counts the ads of the quiz from 0.
 */
public final class QuestionAdItem implements IQuestionItem {

    /**
     * This counts ads, not pager positions, so it is not an index into the question list.
     */
    private final int adIndex;

    private QuestionAdItem(int adIndex) {
        this.adIndex = adIndex;
    }

    public static QuestionAdItem create(int adIndex) {
        return new QuestionAdItem(adIndex);
    }

    public int adIndex() {
        return adIndex;
    }
}
