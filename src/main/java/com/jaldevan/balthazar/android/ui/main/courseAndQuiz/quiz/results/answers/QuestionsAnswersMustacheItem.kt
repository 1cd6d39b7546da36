/*
 * Root data for the questions-and-answers web template, with default asset and font base URLs
 * ahead of the per-question items.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.answers

data class QuestionsAnswersMustacheItem(val webResourcesBaseUrl: String?  = "file:///android_asset/MathJax",
                                        val fontResourcesBaseUrl: String? = "file:///android_res/font",
                                        val questions: List<QuestionWithAnswerMustacheItem>)
