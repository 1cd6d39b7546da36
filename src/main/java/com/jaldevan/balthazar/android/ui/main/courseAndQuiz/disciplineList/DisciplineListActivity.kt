/*
 * Hosts one discipline list fragment showing the children of a category passed in the launching
 * intent, and titles the toolbar with that category. Callers should build the intent with
 * getStartingIntent so that the extra key matches the one read in onCreate.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity

class DisciplineListActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment_centered)

        // The category is null when the extra is absent, and that null is passed on to the
        // fragment factory unchanged.
        val parentCategory = intent?.getParcelableExtra<Category>("EXTRA_CATEGORY")
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, DisciplineListFragment.newInstanceForCategoryChildren(parentCategory))
                .commit()

        // A null category or null title gives an empty toolbar title.
        setupToolbar(parentCategory?.title.orEmpty())
    }

    companion object {
        fun getStartingIntent(context: Context, parentCategory: Category?): Intent {
            val intent = Intent(context, DisciplineListActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", parentCategory)
            return intent
        }
    }
}
