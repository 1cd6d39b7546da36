/*
 * Shows the details of one library book in a single-fragment screen. The caller gets its Intent
 * from getStartingIntent, which puts the book in SharedBundle.tempData instead of the Intent
 * extras. onCreate reads that slot back, and only on first creation adds LibraryBookInfoFragment,
 * records the title and sends a view event to analytics.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity

class LibraryBookInfoActivity: BaseFragmentActivity() {

    /**
     * Set only when the book is read on first creation; after a recreation it stays null when
     * setupToolbar runs.
     */
    private var toolbarTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        // extract params
        val tempData = SharedBundle.tempData
        // A non-null savedInstanceState means the fragment manager restores the existing fragment,
        // so replacing it and tracking the view again are skipped. If tempData is not a
        // LibraryBook, the container stays empty.
        if (savedInstanceState == null && tempData is LibraryBook) {
            val libraryBook = tempData
            // build fragment
            val fragment = LibraryBookInfoFragment.newInstance(libraryBook, displayOutsideOfNomadPlus = true)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
            // toolbar title
            this.toolbarTitle = libraryBook.title
            // analytics
            AnalyticsUtils.trackLibraryBookAction(
                DatasourceFactory.analyticsManager(this),
                AnalyticsAction.NOMAD_PLUS_LIBRARY_BOOK_VIEW_SINGLE_POPIN,
                libraryBook
            )
        }

        // setup toolbar
        setupToolbar(title = toolbarTitle)
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    companion object {
        fun getStartingIntent(context: Context, libraryBook: LibraryBook): Intent {
            val startingIntent = Intent(context, LibraryBookInfoActivity::class.java)
            // pass params through the shared bundle
            SharedBundle.tempData = libraryBook
            return startingIntent
        }
    }

}
