package com.jaldevan.balthazar.android.ui.main.training;

/**
 * The two kinds of training: free testing quizzes, or timed exams.
 */
public enum TrainingType {
    /**
     * Passed with the category when launching a quiz or its results.
     */
    TESTING,
    EXAM
}
