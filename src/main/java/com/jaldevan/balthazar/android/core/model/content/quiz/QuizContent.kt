/*
 * Content whose parent Category can be assigned, or set to null, after creation.
 */
package com.jaldevan.balthazar.android.core.model.content.quiz

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Content

interface QuizContent : Content {
    fun setParentCategory(parentCategory: Category?)
}
