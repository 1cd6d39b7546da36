/*
 * Runs the info screen for one library book and drives choosing, downloading and switching to it.
 * loadData stores the book and picks which view state to show from its free-zip flag, demo mode,
 * subscription and free mode. onDownloadClicked takes one of three paths: it switches straight to
 * a book already on the device, registers the book with the member and then synchronizes it, or in
 * free mode records the choice on the member. The synchronization service reports back to this
 * presenter through ISynchronizationCallback, which reads the nextBook and previousBookId saved
 * before the sync started. A subscription event can start the same download flow.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo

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
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubscriptionManager
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSusbcribedPresenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class LibraryBookInfoPresenter(
        nomadPlusManager: INomadPlusManager,
        private val synchronizationService: SynchronizationService,
        bookManager: LibraryBookManager,
        private val contentDatasource: IContentDatasource,
        analyticsManager: IAnalyticsManager,
        val loginDatasource: ILoginDatasource)
    : BaseNomadPlusNotSusbcribedPresenter<LibraryBookInfoMvp.IView>(nomadPlusManager, analyticsManager, bookManager), LibraryBookInfoMvp.IPresenter,
        ISynchronizationCallback {

    /**
     * Set by loadData; the click and subscription handlers do nothing while it is null.
     */
    private var libraryBook: LibraryBook? = null
    /**
     * Also gates onNomadPlusProductSubscriptionChanged, which ignores events until loadData has
     * filled it.
     */
    private var productVendorIdForLibraryBook: String? = null

    //temp data
    private var nextBook: LibraryBook? = null
    /**
     * Captured just before a switch so a failed sync can post an event naming the book that is
     * still displayed.
     */
    private var previousBookId: String? = null
    /**
     * Recomputed on every loadData call, and read again when the sync completes.
     */
    private var isFreeMode = false

    /**
     * Decides whether retryLastBookSynchro repeats the member update or only the download.
     */
    private var errorAddingLibraryBookToMember: Boolean = false

    override fun loadData(libraryBook: LibraryBook, isLibraryBookDemoEnabled: Boolean) {
        isFreeMode = bookManager.needFreeLibraryBook()

        // Fills the icon media lazily, only when the book has none yet.
        if (null == libraryBook.iconMediaFile) {
            libraryBook.iconMediaFile = contentDatasource.getMedia(libraryBook.icon)
        }

        this.libraryBook = libraryBook
        // Throws if the book id is null; the branches below use the id with the same assertion.
        this.productVendorIdForLibraryBook = bookManager.getProductVendorIdForLibraryBook(libraryBook.id!!)

        // Branch order matters: free-zip books skip every subscription check. For example, a book
        // that is not in the free zip, with demo enabled and the user subscribed to its product,
        // falls through to the final else and shows the download state.
        if (libraryBook.inFreeZip) {
            if (libraryBook.forceSynced) {
                view?.showInfoOpenForceSynced(libraryBook)
            } else {
                // The flag passed to the view is false in free mode even when the book is already
                // downloaded.
                view?.showInfoToDownload(libraryBook, bookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBook.id!!) && !isFreeMode)
            }
        } else if(isLibraryBookDemoEnabled && !nomadPlusManager.isUserSubscribedToProduct(productVendorIdForLibraryBook)) {
            view?.showInfoSubscribe(libraryBook, isLibraryBookDemoEnabled, bookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBook.id!!))
        }
        else if (!isLibraryBookDemoEnabled && !nomadPlusManager.isUserSubscribed() && !isFreeMode) {
            view?.showInfoSubscribe(libraryBook, isLibraryBookDemoEnabled, bookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBook.id!!))
        } else {
            if (libraryBook.forceSynced) {
                view?.showInfoOpenForceSynced(libraryBook)
            } else {
                view?.showInfoToDownload(libraryBook, bookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBook.id!!) && !isFreeMode)
            }
        }

        // The page view is only reported when the book has a title.
        if(libraryBook.title != null) {
            analyticsManager.sendPage(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOOK,
                    libraryBook.title)
        }
    }

    override fun onDownloadClicked() {
        // Nothing happens before loadData has supplied a book.
        val libraryBook = libraryBook ?: return

        if (!isFreeMode) {
            // A book already on the device is switched to directly, with no synchronization.
            if (bookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBook.id!!)) {
                // user already have demo version, force synced new version or just free
                if (libraryBook.inFreeZip && !libraryBook.forceSynced) {
                    // Free-zip books that are not force synced are recorded as downloaded before
                    // the switch.
                    bookManager.saveLibraryBookDownloaded(libraryBook.id!!)
                }

                previousBookId = bookManager.getCurrentLibraryBookDisplayed()
                // Listeners get the old and new book ids before the switch happens.
                EventBus.getDefault().post(LibraryBookBeforeSwitchEvent(previousBookId,
                        libraryBook.id))

                // Uses mode argument 1 here, whereas sync completion uses 0 or 4.
                bookManager.switchToLibraryBook(libraryBook.id, 1)
                view?.onLibraryBookSwitched()
            } else {
                doAddAndDownloadLibraryBook(libraryBook)
            }
        } else {
            // In free mode, choosing a book stores it as the member's associated app id instead of
            // downloading it here.
            bookManager.onFreeLibraryBookSelected(libraryBook)

            val fields = HashMap<String, Any?>()
            fields["userAssociatedAppId"] = libraryBook.id

            loginDatasource.updateMemberFields(fields, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    synchronizationService.invalidateLastSynchronization()
                    view?.closeAfterFreeLibraryBookSelected()

                }

                override fun onError(error: Error?) {
                    // Reuses the sync failure path, so the view shows the error and a
                    // stay-on-current-book event is posted.
                    onSynchronizationFailed(error)
                }

            })
        }
    }

    private fun doAddAndDownloadLibraryBook(libraryBook: LibraryBook) {
        // Stored before the network call so a retry can still reach this book if adding it fails.
        nextBook = libraryBook
        bookManager.updatedMemberAddedLibraryBooks(libraryBook.id, false, object: NetworkCallback<Void?> {
            override fun onSuccess(response: Void?) {
                errorAddingLibraryBookToMember = false
                // The download starts only after the member update succeeds.
                doDownloadLibraryBook(libraryBook)
            }

            override fun onError(error: Error?) {
                errorAddingLibraryBookToMember = true
                onSynchronizationFailed(error)
            }

        })

    }
    private fun doDownloadLibraryBook(libraryBook: LibraryBook) {
        previousBookId = bookManager.getCurrentLibraryBookDisplayed()
        EventBus.getDefault().post(LibraryBookBeforeSwitchEvent(previousBookId,
                libraryBook.id))

        //if a previous synchronization is in progress, it must be canceled first
        val delayBeforeStartNewSynchro = if (synchronizationService.stopCurrentSynchronizationBeforeNewSynchronization()) 2000L else 0L
        // The new sync waits 2000 ms when a running sync had to be stopped, and starts with no
        // delay otherwise.
        Handler().postDelayed({ doStartSynchro(libraryBook) }, delayBeforeStartNewSynchro)

        // onSynchronizationCompleted switches to this book.
        nextBook = libraryBook
        // The download action is reported as soon as it is scheduled, before the sync runs.
        AnalyticsUtils.trackLibraryBookAction(analyticsManager,
                AnalyticsAction.NOMAD_PLUS_DOWNLOAD_LIBRARY_BOOK,
                libraryBook)
    }

    private fun doStartSynchro(libraryBook: LibraryBook) {
        view?.toggleSynchronizationDialog(true)
        // Passes this presenter as the callback, so progress, completion and failure come back to
        // the methods below.
        synchronizationService.startSynchronizationForLibraryBook(libraryBook, this,
                bookManager.getProductVendorIdForLibraryBook(libraryBook.id ?: ""))
    }

    /*
    ISynchronizationCallback
     */
    override fun onSynchronizationCompleted() {
        // Hides the sync dialog, then switches to nextBook using mode 4 in free mode and 0
        // otherwise.
        view?.toggleSynchronizationDialog(false)
        bookManager.switchToLibraryBook(nextBook?.id, if (isFreeMode) 4 else 0)
        view?.onLibraryBookSwitched()
        // Free mode also closes the screen once the switch is done.
        if (isFreeMode) {
            view?.closeAfterFreeLibraryBookSelected()
        }
    }

    override fun onSynchronizationProgressChanged(progressPercentage: Int) {
        view?.setSynchronizationDialogProgress(progressPercentage)
    }

    override fun onSynchronizationFailed(error: Error?) {
        view?.displaySynchroError(error)
        // Posting previousBookId as both the old and the new id tells listeners the displayed book
        // stays the same.
        EventBus.getDefault().post(LibraryBookBeforeSwitchEvent(previousBookId, previousBookId))
    }

    override fun retryLastBookSynchro() {
        // Does nothing if no download has been attempted since the presenter was created.
        nextBook?.let {
            if (errorAddingLibraryBookToMember) {
                doAddAndDownloadLibraryBook(it)
            } else {
                doDownloadLibraryBook(it)
            }
        }
    }

    override fun onOpenForceSyncedBookClicked() {
        libraryBook?.let { view?.openLibraryBookForceSyncHome(it) }
    }

    /**
     * Analytics
     */
    override fun onDiscoverNomadPlusButtonClicked() {
        // The book is passed through unchanged and may still be null if loadData has not run.
        AnalyticsUtils.trackLibraryBookAction(analyticsManager, AnalyticsAction.NOMAD_PLUS_MORE_FROM_LIBRARY_BOOK_CLICKED, libraryBook)
    }

    override fun onSubscribeButtonClicked(page: AnalyticsPage?, vararg pageNameParams: String?) {
        // The store page opens only when the manager is a NomadPlusSubscriptionManager and the
        // book id is not empty.
        if(nomadPlusManager is NomadPlusSubscriptionManager && !TextUtils.isEmpty(libraryBook?.id)) {
            view?.displayNomadPlusStorePage(bookManager.getProductVendorIdForLibraryBook(libraryBook?.id!!))
        }
        // pageNameParams fill the format placeholders in the page name before the subscription
        // button is tracked.
        page?.let { AnalyticsUtils.trackNomadPlusSubscriptionButton(analyticsManager, String.format(it.pageName(), *pageNameParams)) }
    }

    @Subscribe
    fun onNomadPlusProductSubscriptionChanged(event: NomadPlusSubcriptionStatusChangedEvent) {
        // Acts only when the event reports a subscription as TRUE, no single product is configured
        // and the book is not yet downloaded; it then reuses onDownloadClicked, so free mode and
        // the add-then-sync path apply as usual.
        this.productVendorIdForLibraryBook?.let {
            if(event.subscribed == BooleanThreeState.TRUE && !nomadPlusManager.isSingleProductConfigured()) {
                libraryBook?.id?.let { bookId ->
                    if (!bookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(bookId)) {
                        Timber.i("Purchased product to unlock  library book = ${libraryBook?.id}, download it")
                        onDownloadClicked()
                    }
                }
            }
        }
    }
}
