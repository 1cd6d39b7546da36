package com.jaldevan.balthazar.android.core.model.content.quiz

/**
 * How a finished quiz is played again. Stored by name, so constants must not be renamed.
 */
enum class QuizRetryMode {
    NORMAL,
    SHUFFLED,
    INCORRECT_ANSWERS_ONLY
}
