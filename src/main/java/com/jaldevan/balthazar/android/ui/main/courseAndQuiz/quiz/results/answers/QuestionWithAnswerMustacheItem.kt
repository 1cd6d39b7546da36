/*
 * Plain data for one question's row in the answers web template.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.answers

data class QuestionWithAnswerMustacheItem(val content: String?, val explanation: String?, val goodAnswer: String?, val badAnswer: String?)
