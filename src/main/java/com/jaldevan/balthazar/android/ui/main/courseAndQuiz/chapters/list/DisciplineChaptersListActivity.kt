/*
 * Hosts a DisciplineChaptersListFragment in a single-fragment layout and decides how that fragment
 * finds its discipline. A deep-link URI takes priority: a category id parsed from it is used when
 * present, otherwise a discipline name parsed from it. Without a URI, the Category parcel from the
 * starting intent is passed, and only this path sets the toolbar title.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity
import com.jaldevan.balthazar.android.utils.IntentUtils

class DisciplineChaptersListActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_centered)
        //in case of deepLinks
        if (intent.data != null) {
            intent.data?.let {
                val chapterId = IntentUtils.getCategoryIdFromDeeplinkUri(applicationContext, it)
                if (chapterId != null) {
                    supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment_container, DisciplineChaptersListFragment.newInstanceByDisciplineId(chapterId))
                        .commit()
                }else {
                    val disciplineTitle = IntentUtils.getDisciplineNameFromDeeplinkUri(applicationContext, it)
                    supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment_container, DisciplineChaptersListFragment.newInstanceByDisciplineTitle(disciplineTitle))
                        .commit()
                }
            }
        }else {
            // This key must match the one written by getStartingIntent; a missing extra gives a
            // null category and an empty toolbar title.
            val category = intent?.getParcelableExtra<Category>("EXTRA_CATEGORY")

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, DisciplineChaptersListFragment.newInstance(category))
                .commit()
            setupToolbar(category?.title ?: "")
        }
    }

    companion object {

        /**
         * disciplineCategory may be null; it is stored as a parcelable extra that onCreate reads
         * back.
         */
        fun getStartingIntent(context: Context, disciplineCategory: Category?): Intent {
            val intent = Intent(context, DisciplineChaptersListActivity::class.java)
            intent.putExtra("EXTRA_CATEGORY", disciplineCategory)
            return intent
        }
    }
}
