/*
 * Loads the user's library books for the book switcher and passes them, with the currently
 * displayed book, to the attached view. Book selections from the view are forwarded to
 * LibraryBookManager. The list is fetched only when Nomad Plus is configured. Otherwise the view
 * is told to hide the list.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryBookSwitcherPresenter(private val nomadPlusManager: INomadPlusManager,
                                   private val libraryBookManager: LibraryBookManager,
                                   private val analyticsManager: IAnalyticsManager,
                                   private val isDemoEnabledForApp: Boolean): BaseCoroutinePresenter<LibraryBookSwitcherMvp.IView>(), LibraryBookSwitcherMvp.IPresenter {

    override fun loadData() {
        if (nomadPlusManager.isNomadPlusConfigured()) {
            // If uiScope is null, nothing is launched and the view gets no call at all.
            uiScope?.launch {
                // The manager query runs on dispatcherBackground, and the result comes back in the
                // UI coroutine so the view is updated there.
                val libraryBooksList = withContext(dispatcherBackground) {
                    libraryBookManager.getUserLibraryBooksForSwitcher(nomadPlusManager.isUserSubscribed(), true)
                }
                // The view may have detached while the query ran, and in that case the update is
                // skipped.
                view?.displayLibraryBooksList(
                        libraryBooksList,
                        libraryBookManager.getCurrentLibraryBookDisplayed())
            }
        } else {
            view?.hideLibraryBooksList()
        }
    }

    override fun onLibraryBookClicked(libraryBook: LibraryBook?) {
        // A null book still reaches the manager as a null id, but the analytics event is recorded
        // only for a non-null book.
        libraryBookManager.switchToLibraryBook(libraryBook?.id, 2)
        libraryBook?.let { AnalyticsUtils.trackLibraryBookAction(analyticsManager, AnalyticsAction.NOMAD_PLUS_SWITCH_BOOK, it) }
    }

    /**
     * Unlike the LibraryBook overload, switching by id records no analytics event.
     */
    override fun onLibraryBookClicked(libraryBookId: String?) {
        libraryBookManager.switchToLibraryBook(libraryBookId, 2)
    }


}
