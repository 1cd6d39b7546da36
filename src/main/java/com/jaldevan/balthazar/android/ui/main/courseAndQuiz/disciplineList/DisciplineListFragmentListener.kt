/*
 * Callback through which a host is told which discipline category to open.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList

import com.jaldevan.balthazar.android.core.model.content.Category

interface DisciplineListFragmentListener {

    fun onDisciplineOpen(category: Category)

}
