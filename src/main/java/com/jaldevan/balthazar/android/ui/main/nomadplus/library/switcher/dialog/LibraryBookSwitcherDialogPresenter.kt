/*
 * Loads the user's library books for a switcher dialog on a background dispatcher, shows them, and
 * then posts a delayed pass that works out each book's size in megabytes. Deleting a book first
 * sends an update through the library manager's network callback. Only when that succeeds is the
 * book removed locally and the list reloaded. The id being deleted is kept in a field, so a retry
 * after an error can resend the same request.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.dialog

import android.os.Handler
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.utils.FileUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryBookSwitcherDialogPresenter(
        private val nomadPlusManager: INomadPlusManager,
        private val libraryBookManager: LibraryBookManager,
        private val analyticsManager: IAnalyticsManager,
        private val isDemoEnabledForApp: Boolean)
    : BaseCoroutinePresenter<LibraryBookSwitcherMvp.IView>(), LibraryBookSwitcherMvp.IPresenter {

    /**
     * Rebuilt from empty on every size pass and keyed by library book id, with values already
     * converted by FileUtils.bytesToMeg.
     */
    private var mapBookSize: MutableMap<String, Double>? = null
    /**
     * Set when a delete request starts and cleared only on success, so retryDelete resends a
     * failed id; while null, a retry does nothing.
     */
    private var bookIdToDelete: String? = null

    override fun loadData() {
        // When Nomad Plus is not configured the view receives neither a list nor sizes.
        if (!nomadPlusManager.isNomadPlusConfigured()) {
            return
        }

        uiScope?.launch {

            val userBooksList = withContext(dispatcherBackground) {
                libraryBookManager.getUserLibraryBooksForSwitcher(nomadPlusManager.isUserSubscribed(), false)
            }

            view?.displayLibraryBooksList(userBooksList, libraryBookManager.getCurrentLibraryBookDisplayed())
            // Sizes are computed after the list has had time to display
            val delay = (60L * userBooksList.size)
            // Handler() binds to the Looper of the thread running this coroutine, so the size pass
            // runs on that thread.
            Handler().postDelayed({ loadLibraryBooksSize(userBooksList) }, delay)
        }

    }

    /**
     * Books whose libraryBookId is null are skipped, so the map can hold fewer entries than the
     * list.
     */
    private fun loadLibraryBooksSize(booksList: List<UserSynchroContent>) {

        mapBookSize = mutableMapOf()

        booksList
                .forEach { userContent ->
                    userContent.libraryBookId?.let { libraryBookId ->
                        val sizeInKo = libraryBookManager.getLibraryBookSize(libraryBookId)
                        mapBookSize?.put(libraryBookId, FileUtils.bytesToMeg(sizeInKo))
                    }
                }

        view?.refreshLibraryBookSize(mapBookSize as Map<String, Double>)
    }

    override fun onLibraryBookClicked(libraryBookId: String?) {
        libraryBookManager.switchToLibraryBook(libraryBookId, 2)
    }

    override fun retryDelete() {
        deleteLibraryBook(bookIdToDelete)
    }

    override fun onLibraryBookDeleteClicked(libraryBookId: String?) {

        val menuLibraryName = libraryBookManager.getMenuLibraryName()

        var isUserSubscribedToSubscriptionContainingContent = false

        libraryBookId?.let {
            // When a single product is configured the warning flag stays false; a null id shows no
            // dialog at all.
            if (!nomadPlusManager.isSingleProductConfigured()) {
                val productVendorIdForLibraryBook = libraryBookManager.getProductVendorIdForLibraryBook(it)
                isUserSubscribedToSubscriptionContainingContent = nomadPlusManager.isUserSubscribedToProduct(productVendorIdForLibraryBook)
            }
            view?.displayDeleteConfirmationDialog(it, isUserSubscribedToSubscriptionContainingContent, menuLibraryName)
        }
    }

    override fun deleteLibraryBook(libraryBookId: String?) {
        libraryBookId?.let {
            bookIdToDelete = libraryBookId
            // The remote update runs before any local deletion, so a network failure leaves the
            // book on the device and available for retry.
            libraryBookManager.updatedMemberAddedLibraryBooks(libraryBookId, true, object : NetworkCallback<Void?> {
                override fun onSuccess(response: Void?) {
                    libraryBookManager.deleteLibraryBook(libraryBookId)
                    bookIdToDelete = null
                    // Reloading rebuilds the list and schedules a new size pass without the
                    // deleted book.
                    loadData()
                }

                // bookIdToDelete is kept here, which is what lets retryDelete resend the request.
                override fun onError(error: Error) {
                    view?.displayDeleteLibraryBookError(error)
                }
            })
        }
    }
}
