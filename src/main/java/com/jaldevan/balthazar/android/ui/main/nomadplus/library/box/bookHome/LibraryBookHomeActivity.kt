package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookHome

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseFragmentActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragment

class LibraryBookHomeActivity : BaseFragmentActivity() {

    private var libraryBookId: String? = null
    private var toolbarTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_centered)

        // A category passed by intent extra takes priority over any book held in SharedBundle temp
        // data. Both paths only run on first creation, and the fragment manager restores the
        // fragment afterwards.
        if (savedInstanceState == null && intent != null && intent.getParcelableExtra<Category>(EXTRA_CATEGORY) != null) {

            // The intent is re-read even though the guard already saw a non-null extra.
            var category: Category? = null
            intent?.also {
                category = it.getParcelableExtra(EXTRA_CATEGORY)
            }

            category?.also {
                val fragment = DisciplineListFragment.newInstanceForCategoryChildren(it)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
                // Title assignment stays inside the category block, so no libraryBookId is set and
                // onDestroy sends no close event.
                toolbarTitle = it.title

                setupToolbar(toolbarTitle)
                return
            }
            setupToolbar(toolbarTitle)
            return
        }

        // SharedBundle temp data is a shared slot filled by getStartingIntent. The book is read
        // from it rather than from the intent, so on recreation (savedInstanceState non-null) this
        // block is skipped and libraryBookId is restored from the saved state below.
        if (savedInstanceState == null && SharedBundle.tempData is LibraryBook) {
            libraryBookId = (SharedBundle.tempData as LibraryBook).id
            //Si le contenu de la bulle associée est sans l'abonnement, on le signale au data source
            DatasourceFactory.contentDatasource(this).onLibraryBookForceSyncedOpened(libraryBookId!!)
            val fragment = DisciplineListFragment.newInstanceForLibraryBookHome(SharedBundle.tempData as LibraryBook)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
            // On recreation toolbarTitle is never restored, so the toolbar gets a null title.
            toolbarTitle = (SharedBundle.tempData as LibraryBook).title

        }
        savedInstanceState?.getString(STATE_LIBRARY_BOOK_ID)?.also {
            libraryBookId = it
            DatasourceFactory.contentDatasource(this).onLibraryBookForceSyncedOpened(it)
        }
        setupToolbar(toolbarTitle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        libraryBookId?.also { outState.putString(STATE_LIBRARY_BOOK_ID, it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        //Au cas où la bulle associée est un contenu sans abonnement, on supprime cette information du data source
        if (libraryBookId != null) {
            // Fires only when onCreate opened the book in this instance, which keeps the open
            // and close calls paired.
            DatasourceFactory.contentDatasource(this).onLibraryBookForceSyncedClosed(libraryBookId!!)
        }
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    companion object {

        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        private const val STATE_LIBRARY_BOOK_ID = "STATE_LIBRARY_BOOK_ID"

        fun getStartingIntent(context: Context, libraryBook: LibraryBook): Intent {
            val intent = Intent(context, LibraryBookHomeActivity::class.java)
            // The book is handed over through SharedBundle, not as an intent extra. Another call
            // to setTempData before the activity is created replaces it.
            SharedBundle.tempData = libraryBook
            return intent
        }

        fun getStartingIntent(context: Context, category: Category): Intent {
            val intent = Intent(context, LibraryBookHomeActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, category)
            return intent
        }

    }

}
