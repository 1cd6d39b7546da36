/*
 * Decides what happens when a library box is tapped, for a view that may be null. Both click
 * handlers resolve a box to its single book child. If there is none, they show the box as a list.
 * Otherwise they switch to the downloaded book, open its force-synced home, or open its info page.
 * The media-box handler first sends non-subscribers to the store when a single product is
 * configured. The managers are passed in on each call, not held as state.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.utils.TextUtils

/**
 * Only onItemClicked must be implemented; every other method has a default body.
 */
interface NomadPlusLibraryListMvpPresenter {

    fun onItemClicked(item: LibraryItem)

    fun onLibraryBoxDefaultClicked(view: NomadPlusLibraryListMvpView?, item: LibraryBox, libraryBookManager: LibraryBookManager, nomadPlusManager: INomadPlusManager) {
        // A non-empty deeplink takes precedence over any child content.
        if (!TextUtils.isEmpty(item.deeplink)) {
            view?.launchDeeplink(item.deeplink!!)
        } else {
            val libraryBook = item.getOnlyBookChild()
            // Without a single book child that has an id, the box's content is listed instead of
            // opening a book.
            if (libraryBook?.id == null) {
                view?.displayLibraryBoxContentAsList(item)
            } else {
                val isSubscribed = isSubscribedToLibraryBook(libraryBook, libraryBookManager, nomadPlusManager)

                if (!handleSingleLibraryBookIfAlreadyDownloadedAndSubscribed(libraryBookManager, libraryBook, isSubscribed, view)) {
                    view?.openLibraryBookInfoPage(libraryBook)
                }
            }
        }
    }

    fun onLibraryMediaBoxClicked(view: NomadPlusLibraryListMvpView?, item: LibraryBox, libraryBookManager: LibraryBookManager, nomadPlusManager: INomadPlusManager) {
        // Access is open when the user is subscribed or no single product is set up; otherwise the
        // store page opens with no argument.
        if (nomadPlusManager.isUserSubscribed() || !nomadPlusManager.isSingleProductConfigured()) {
            val libraryBook = item.getOnlyBookChild()
            if (libraryBook?.id == null) {
                view?.displayLibraryBoxContentAsList(item)
            } else {
                val isSubscribed = isSubscribedToLibraryBook(libraryBook, libraryBookManager, nomadPlusManager)

                if (!handleSingleLibraryBookIfAlreadyDownloadedAndSubscribed(libraryBookManager, libraryBook, isSubscribed, view)) {
                    view?.openLibraryBookInfoPage(libraryBook)
                }
            }
        } else {
            view?.displayNomadPlusStorePage(null)
        }
    }

    fun isSubscribedToLibraryBook(libraryBook: LibraryBook, libraryBookManager: LibraryBookManager, nomadPlusManager: INomadPlusManager): Boolean {
        // The id is dereferenced without a check; both callers only get here after confirming it
        // is non-null.
        val vendorId = libraryBookManager.getProductVendorIdForLibraryBook(libraryBook.id!!)
        return nomadPlusManager.isUserSubscribed() || nomadPlusManager.isUserSubscribedToProduct(vendorId)
    }

    /**
     * Returns true when it has already acted: switching to a downloaded book or opening the
     * force-synced book's home. Returns false so the caller opens the info page itself. When
     * needFreeLibraryBook() is true, it always returns false.
     */
    fun handleSingleLibraryBookIfAlreadyDownloadedAndSubscribed(libraryBookManager: LibraryBookManager, libraryBook: LibraryBook, isAlreadySubscribed: Boolean, view: NomadPlusLibraryListMvpView?): Boolean {
        val libraryBookId = libraryBook.id

        if (libraryBookId != null && !libraryBookManager.needFreeLibraryBook()) {
            // A subscribed user with a non-adaptive download is switched directly; otherwise a
            // force-synced or free-zip book opens its home, which needs a non-null view.
            if (isAlreadySubscribed && libraryBookManager.isLibraryBookAlreadyDownloadedExceptAdaptive(libraryBookId)) {
                libraryBookManager.switchToLibraryBook(libraryBookId, 1)
            } else if (view != null && (libraryBook.forceSynced || libraryBook.inFreeZip)) {
                view.openLibraryBookForceSyncHome(libraryBook)
            } else {
                return false
            }
        } else {
            return false
        }

        return true
    }

}
