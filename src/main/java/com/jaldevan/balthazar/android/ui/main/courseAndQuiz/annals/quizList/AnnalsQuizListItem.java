/*
 * One annals quiz plus three progression counters: completed, correct and total. The quiz is fixed
 * at creation. The counters are plain mutable ints set one by one after create.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import com.jaldevan.balthazar.android.core.model.content.Quiz;

/**
 * One annals quiz with its progression counts, filled in by the presenter after creation.
 */
class AnnalsQuizListItem {

    private final Quiz quiz;
    /**
     * The three counters stay 0 until their setter is called, so a row bound before they are
     * filled shows zero progress.
     */
    private int numberOfContentCompleted;
    private int numberOfContentCorrect;
    private int numberOfContentTotal;

    private AnnalsQuizListItem(Quiz quiz) {
        this.quiz = quiz;
    }

    static AnnalsQuizListItem create(Quiz quiz) {
        return new AnnalsQuizListItem(quiz);
    }

    Quiz quiz() {
        return quiz;
    }

    int numberOfContentCompleted() {
        return numberOfContentCompleted;
    }

    void setNumberOfContentCompleted(int numberOfContentCompleted) {
        this.numberOfContentCompleted = numberOfContentCompleted;
    }

    /**
     * Unlike its siblings, this getter carries a get prefix, so keep the name when renaming.
     */
    int getNumberOfContentCorrect() {
        return numberOfContentCorrect;
    }

    void setNumberOfContentCorrect(int numberOfContentCorrect) {
        this.numberOfContentCorrect = numberOfContentCorrect;
    }

    int numberOfContentTotal() {
        return numberOfContentTotal;
    }

    void setNumberOfContentTotal(int numberOfContentTotal) {
        this.numberOfContentTotal = numberOfContentTotal;
    }
}
