/*
 * Carries one quiz row's display data; examProgression is declared in the class body, so it starts
 * null, is set later, and is left out of equals and copy.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression

data class QuizItem(
    val position: Int,
    val quizName: String?,
    val contentProgression: CategoryContentProgression,
    val isLocked: Boolean,
    val quizItemsCount: Int,
    val isExam: Boolean
) {

    var examProgression: ExamProgression? = null

}
