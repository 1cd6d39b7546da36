/*
 * Defines the contract between the box details fragment and its presenter. The view draws the box
 * in subscribed or not-subscribed form, shows sync progress and errors, and closes after a free
 * book is picked. The presenter takes the box to load, book selections and sync retries. The
 * subscribe-button members come from the inherited NomadPlus not-subscribed contract.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.details

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSubscribedMvp

interface LibraryShelfBoxDetailsMvp {

    interface IView: BaseNomadPlusNotSubscribedMvp.IView {
        /**
         * libraryBookIdsAvailable holds the ids of books already unlocked, compared against each
         * LibraryBook id.
         */
        fun displayBoxAsSubscribed(libraryBox: LibraryBox, libraryBookIdsAvailable: List<String>)
        fun displayBoxAsNotSubscribed(libraryBox: LibraryBox)
        fun setSynchronizationDialogProgress(progressPercentage: Int)
        fun toggleSynchronizationDialog(show: Boolean)
        fun displaySynchroError(error: Error?)
        fun closeAfterFreeLibraryBookSelected()
    }

    interface IPresenter: Mvp.IPresenter<IView>, BaseNomadPlusNotSubscribedMvp.IPresenter {
        /**
         * The box may be null.
         */
        fun loadContent(libraryBox: LibraryBox?)
        fun onLibraryBookSelected(selected: LibraryBook)
        /**
         * Repeats the last book sync after displaySynchroError.
         */
        fun retryLastBookSynchro()
    }
}
