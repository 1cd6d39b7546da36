/*
 * Bundles a quiz, one of its questions and that question's position as an IQuestionItem. Every
 * property has a default, so items can be built with partial data.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz

data class QuestionItem(
    val quiz: Quiz? = null,
    val question: Question? = null,
    val questionPosition: Int = 0,
    val parentSponsorInfoId: String? = null,
    val quizSessionId: String? = null,
    var isExercice: Boolean = false
) : IQuestionItem {

    /**
     * The secondary constructors let callers pass positional arguments without naming isExercice.
     * Both of them set isExercice to false.
     */
    constructor(quiz: Quiz?) : this(quiz = quiz, isExercice = false)

    constructor(quiz: Quiz?, question: Question?, questionPosition: Int) :
            this(quiz, question, questionPosition, isExercice = false)

    /**
     * Recomputed from the question on every access. It is null whenever the question is null.
     */
    val parentCategory: Category?
        get() = question?.getParentCategory()
}
