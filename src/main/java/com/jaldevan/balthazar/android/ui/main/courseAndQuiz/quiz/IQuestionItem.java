package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

/**
 * An item of the quiz pager: a question, or an ad between questions.
 */
public interface IQuestionItem {
}
