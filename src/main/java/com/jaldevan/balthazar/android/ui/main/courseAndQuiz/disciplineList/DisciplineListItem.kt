/*
 * Holds one row of a discipline list: category data fixed at construction, plus mutable display
 * state set on the instance afterwards.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression
import com.jaldevan.balthazar.android.ui.main.training.TrainingType

data class DisciplineListItem(
        val category: CategoryWithIcon,
        val singleChapterWithQuiz: Category?,
        val parentCategory: Category?,
        val singleChapterWithPost: Category? = null) {

    /**
     * Defaults to 0, which is not a valid Android resource ID.
     */
    var warningMessageResId: Int = 0
    /**
     * Starts as true until a caller sets it otherwise.
     */
    var containsChapters: Boolean = true
    /**
     * These nullable progression and exam fields stay null until assigned.
     */
    var contentProgression: CategoryContentProgression? = null
    var trainingType: TrainingType? = null
    var examProgression: ExamProgression? = null
    var examDuration: Int? = null
    var isLocked: Boolean = false

}
