/*
 * Holds intent extra key names and process-wide mutable slots that callers write and read
 * directly. Nothing here clears them, so a value stays until it is overwritten.
 */
package com.jaldevan.balthazar.android

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.form.Form

import java.util.HashMap

object SharedBundle {
    const val EXTRA_LIBRARY_BOOK = "EXTRA_LIBRARY_BOOK"
    const val EXTRA_LIBRARY_BOX = "EXTRA_LIBRARY_BOX"
    const val EXTRA_QUIZ = "EXTRA_QUIZ"
    const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
    const val EXTRA_POST = "EXTRA_POST"
    const val EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE"
    const val EXTRA_ID = "EXTRA_ID"

    var tempData: Any? = null
    var tempForm: Form? = null
    var tempDisciplineOpened: Category? = null
    /**
     * Keys may be null, since a HashMap accepts one null key.
     */
    var tempMapData: MutableMap<String?, Any> = HashMap()
}
