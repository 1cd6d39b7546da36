/*
 * Holds one category's quiz tallies together with its parent category and quiz type, and derives
 * the completed count from correct plus incorrect answers.
 */
package com.jaldevan.balthazar.android.core.model.content.progression

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType

data class CategoryContentProgression(
    val category: Category? = null,
    val parentCategory: Category? = null,
    val numberOfContentCorrect: Int = 0,
    val numberOfContentIncorrect: Int = 0,
    val numberOfContentTotal: Int = 0,
    val numberOfExercicesFullyCorrect: Int = 0,
    var quizType: ContentType? = null
) {

    /**
     * Adds the two tallies, e.g. 4 correct and 3 incorrect give 7, without comparing against
     * numberOfContentTotal.
     */
    fun numberOfContentCompleted() = numberOfContentCorrect + numberOfContentIncorrect

}
