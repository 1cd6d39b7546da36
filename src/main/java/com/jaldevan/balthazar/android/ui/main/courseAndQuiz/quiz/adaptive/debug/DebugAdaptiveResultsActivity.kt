/*
 * Debug screen that hosts a DebugAdaptiveResultsFragment for a chapter category and optional quiz
 * type. The screen is built and filled only when the category extra is present.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity

class DebugAdaptiveResultsActivity: BaseFragmentActivity() {
    private lateinit var toolbarTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_tab_layout)
        (intent?.getParcelableExtra<Category>("EXTRA_CATEGORY") as Category?)?.let { chapterCategory ->
            val quizType = (intent?.getSerializableExtra("TYPE") as? ContentType)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, DebugAdaptiveResultsFragment.newInstance(chapterCategory, quizType)).commit()
            // A chapter with a null title gives an empty toolbar title.
            toolbarTitle = chapterCategory.title ?: ""
            setupToolbar(toolbarTitle)
        }
    }

    companion object {
        fun getStartingIntent(context: Context, category: Category, quizType: ContentType?) =
                Intent(context, DebugAdaptiveResultsActivity::class.java).apply {
                    putExtra("EXTRA_CATEGORY", category)
                    putExtra("TYPE", quizType)
                }
    }
}
