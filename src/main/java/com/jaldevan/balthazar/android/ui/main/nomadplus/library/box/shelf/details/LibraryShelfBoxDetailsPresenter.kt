/*
 * Backs the library box details screen: it shows the box as subscribed or not subscribed, and
 * turns a book selection into either a direct switch, a member update plus download, or, in free
 * mode, a member field update. A download runs in order through doAddAndDownloadLibraryBook,
 * doDownloadLibraryBook (which posts a before-switch event and schedules doStartSynchro), then the
 * synchronization callbacks this presenter implements. The fields nextBook, previousBookId and
 * errorAddingLibraryBookToMember carry state between these asynchronous steps, so that a retry
 * resumes at the failed step and an error can point listeners back at the previous book.
 * loadContent has to run before a selection, because it sets isFreeMode.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.details

import android.os.Handler

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookBeforeSwitchEvent
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSusbcribedPresenter

import org.greenrobot.eventbus.EventBus

class LibraryShelfBoxDetailsPresenter(
        private val contentDatasource: IContentDatasource,
        nomadPlusManager: INomadPlusManager,
        private val synchronizationService: SynchronizationService,
        bookManager: LibraryBookManager,
        analyticsManager: IAnalyticsManager,
        private val loginDatasource: ILoginDatasource)
    : BaseNomadPlusNotSusbcribedPresenter<LibraryShelfBoxDetailsMvp.IView>(nomadPlusManager, analyticsManager, bookManager), LibraryShelfBoxDetailsMvp.IPresenter, ISynchronizationCallback {

    /**
     * Book whose synchronization was last scheduled. Completion switches to it and retry reuses
     * it; it is set in doDownloadLibraryBook and never cleared.
     */
    private var nextBook: LibraryBook? = null

    /**
     * Stays false until loadContent runs, so selections made before then take the paid path.
     */
    private var isFreeMode: Boolean = false
    /**
     * True after the member registration step failed, so a retry repeats that step instead of only
     * downloading.
     */
    private var errorAddingLibraryBookToMember: Boolean = false
    /**
     * Book displayed before the switch began. Errors post it as both the old and the new id.
     */
    private var previousBookId: String? = null

    override fun loadContent(libraryBox: LibraryBox?) {

        // Evaluated even when the box is null, so free mode is known before any selection.
        isFreeMode = bookManager.needFreeLibraryBook()

        if (libraryBox != null) {
            // In free mode a non-subscriber still gets the subscribed display.
            if (!nomadPlusManager.isUserSubscribed() && !isFreeMode) {
                view?.displayBoxAsNotSubscribed(libraryBox)
            } else {
                val allLibraryBooksIdsInApplication = bookManager.getAllLibraryBooksIdsInApplication()
                view?.displayBoxAsSubscribed(libraryBox, allLibraryBooksIdsInApplication)
            }
            analyticsManager.sendPage(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOX, libraryBox.title)
        }

    }

    override fun onLibraryBookSelected(selected: LibraryBook) {
        if (!isFreeMode) {
            // The paid path requires a non-null id; a null id throws here.
            val libraryBookId = selected.id!!
            // Books already downloaded skip both the member update and the synchronization.
            if (bookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBookId)) {
                bookManager.switchToLibraryBook(selected.id, 1)
            } else {
                doAddAndDownloadLibraryBook(selected)
            }
        } else {
            // The free path records the choice in the member field userAssociatedAppId and starts
            // no download here. On success it invalidates the last synchronization so a later one
            // runs, then closes the view.
            bookManager.onFreeLibraryBookSelected(selected)
            val updatedFields = HashMap<String, Any?>()
            updatedFields["userAssociatedAppId"] = selected.id
            loginDatasource.updateMemberFields(updatedFields, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    synchronizationService.invalidateLastSynchronization()
                    view?.closeAfterFreeLibraryBookSelected()
                }

                override fun onError(error: Error) {
                    // Reuses the synchronization error path. previousBookId may still be null if
                    // no download ran in this presenter.
                    onSynchronizationError(error)
                }
            })

        }

    }

    override fun retryLastBookSynchro() {
        // Reading the field once keeps the retried book fixed for the whole call.
        val nextBook = this.nextBook
        nextBook?.let { book ->
            if (errorAddingLibraryBookToMember) {
                doAddAndDownloadLibraryBook(book)
            } else {
                doDownloadLibraryBook(book)
            }
        }
    }

    private fun doAddAndDownloadLibraryBook(book: LibraryBook) {
        val bookId = book.id
        // The download starts only after the member update succeeds, so a failed update never
        // triggers a synchronization.
        bookManager.updatedMemberAddedLibraryBooks(bookId, false, object : NetworkCallback<Void?> {
            override fun onSuccess(response: Void?) {
                errorAddingLibraryBookToMember = false
                doDownloadLibraryBook(book)
            }

            override fun onError(error: Error) {
                errorAddingLibraryBookToMember = true
                onSynchronizationError(error)
            }
        })
    }

    private fun doDownloadLibraryBook(libraryBook: LibraryBook) {
        //Alert other views that we will switch the book
        //We keep track of the id to restore the switcher to the original item in case of error in synchronization
        previousBookId = bookManager.getCurrentLibraryBookDisplayed()
        EventBus.getDefault().post(LibraryBookBeforeSwitchEvent(previousBookId, libraryBook.id))

        val delay: Long = if (synchronizationService.stopCurrentSynchronizationBeforeNewSynchronization()) {
            2000
        } else {
            0
        }

        //Delay the synchronization when a running one had to be stopped
        Handler().postDelayed({ doStartSynchro(libraryBook) }, delay)

        // postDelayed runs doStartSynchro later on the looper even with a 0 ms delay, so nextBook
        // is already set when the synchronization and its callbacks run.
        nextBook = libraryBook
        AnalyticsUtils.trackLibraryBookAction(analyticsManager, AnalyticsAction.NOMAD_PLUS_DOWNLOAD_LIBRARY_BOOK, libraryBook)
    }

    private fun doStartSynchro(libraryBook: LibraryBook) {
        view?.toggleSynchronizationDialog(true)
        // Passes this presenter as the callback, so progress, completion and failure all come back
        // to the methods below.
        synchronizationService.startSynchronizationForLibraryBook(libraryBook, this, bookManager.getProductVendorIdForLibraryBook(libraryBook.id ?: ""))
    }


    private fun onSynchronizationError(error: Error?) {
        view?.displaySynchroError(error)

        // Sending previousBookId as both ids tells listeners that the target is the book shown
        // before, which undoes the earlier before-switch announcement.
        EventBus.getDefault().post(LibraryBookBeforeSwitchEvent(previousBookId, previousBookId))
    }

    override fun onSynchronizationCompleted() {
        view?.toggleSynchronizationDialog(false)

        // Switches to the book that finished synchronizing, using a different second argument in
        // free mode. In free mode the screen also closes afterwards.
        bookManager.switchToLibraryBook(this.nextBook?.id, if (isFreeMode) 4 else 0)

        if (isFreeMode) {
            view?.closeAfterFreeLibraryBookSelected()
        }

    }

    override fun onSynchronizationProgressChanged(progressPercentage: Int) {
        view?.setSynchronizationDialogProgress(progressPercentage)

    }

    override fun onSynchronizationFailed(error: Error?) {
        onSynchronizationError(error)
    }
}
