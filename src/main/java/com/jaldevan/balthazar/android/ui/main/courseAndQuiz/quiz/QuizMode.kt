/*
 * Lists the five quiz modes as enum constants.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz

enum class QuizMode {
    NORMAL,
    ANNALS,
    EXAM,
    TESTING,
    RANDOM
}
