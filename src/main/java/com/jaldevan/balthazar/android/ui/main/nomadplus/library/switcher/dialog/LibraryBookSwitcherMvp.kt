/*
 * Defines the contract between the switcher dialog's view and its presenter. The presenter pushes
 * the book list first, then a size map, and then either a delete confirmation or an error. The
 * view forwards taps, delete requests, confirmed deletions and retries back to the presenter.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.dialog

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface LibraryBookSwitcherMvp {

    interface IView: Mvp.IView {
        fun displayLibraryBooksList(list: List<UserSynchroContent>, currentLibraryBookDisplayed: String?)
        /**
         * Keys are library book ids; a book without an id gets no entry.
         */
        fun refreshLibraryBookSize(mapBookSize: Map<String, Double?>)
        /**
         * The warning flag is true only when the user is subscribed to the product that contains
         * this book.
         */
        fun displayDeleteConfirmationDialog(libraryBookId: String, displayLibraryBookWithSubscriptionWarning: Boolean, menuLibraryName: String?)
        fun displayDeleteLibraryBookError(error: Error)
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        fun loadData()
        fun onLibraryBookClicked(libraryBookId: String?)
        /**
         * Resends the most recent delete that has not yet succeeded.
         */
        fun retryDelete()
        fun onLibraryBookDeleteClicked(libraryBookId: String?)
        fun deleteLibraryBook(libraryBookId: String?)
    }

}
