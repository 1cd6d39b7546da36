/*
 * Shows one chapter: it hosts a single ChapterContentFragment for a Category passed as a
 * Parcelable intent extra, and puts that category's title in a custom toolbar TextView.
 * getStartingIntent builds the launch intent. onCreate inflates the single-fragment layout and
 * sets up the toolbar. On first creation it adds the fragment and sets the title; after recreation
 * it only sets the title again. No presenter is created.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

class ChapterContentActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {

        /**
         * getStartingIntent writes and onCreate reads this key, so both must use the same key.
         */
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"

        fun getStartingIntent(context: Context, chapterCategory: Category): Intent {
            val intent = Intent(context, ChapterContentActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, chapterCategory)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        setupToolbar()
        // Null only on first creation; after recreation the fragment manager restores the fragment
        // itself, so replacing it again would build a second fresh fragment.
        if (savedInstanceState == null) {
            if (intent != null && intent.hasExtra(EXTRA_CATEGORY)) {
                val chapterCategory: Category? = intent?.getParcelableExtra(EXTRA_CATEGORY)
                // A null category still produces a fragment, and the title is then null.
                val fragment = ChapterContentFragment.newInstance(chapterCategory)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
                    .commit()
                // The title is set here on first creation and again below after a restore.
                setupToolbarTitle(chapterCategory?.title)
            }
        } else if (intent != null && intent.hasExtra(EXTRA_CATEGORY)) {
            // On recreation the title is read again from the intent, because setContentView has
            // just inflated a fresh toolbar title view.
            val chapterCategory: Category? = intent?.getParcelableExtra(EXTRA_CATEGORY)
            setupToolbarTitle(chapterCategory?.title)
        }
    }


    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.activity_toolbar))
        // The built-in title is hidden, so only activity_toolbar_title shows text.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // supportFinishAfterTransition lets any exit transition run before the activity closes.
        findViewById<Toolbar>(R.id.activity_toolbar).setNavigationOnClickListener { supportFinishAfterTransition() }
        // Sets the right padding to the navigation icon dimension and keeps the other three
        // paddings unchanged.
        findViewById<TextView>(R.id.activity_toolbar_title).setPadding(
            findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft,
            findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
            resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
            findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom
        )
    }

    fun setupToolbarTitle(title: String?) {
        findViewById<TextView>(R.id.activity_toolbar_title).text = title
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        // Returning null means this activity has no presenter.
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

}
