package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

/**
 * Whether the question shown by a question page has been answered yet.
 */
enum QuestionState {
    /**
     * These are the only two states a question page tracks.
     */
    UNANSWERED,
    ANSWERED
}
