/*
 * Defines the contract between the book info screen and its presenter. The view side holds the
 * three display states, navigation, the synchronization dialog, error display and closing. The
 * presenter side holds loading and the actions behind button clicks. Both extend the base
 * not-subscribed contracts, which supply further members the fragment implements, such as
 * toggleSubscribeButton and displayNomadPlusStorePage.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSubscribedMvp

interface LibraryBookInfoMvp {
    interface IView : BaseNomadPlusNotSubscribedMvp.IView {
        fun showInfoSubscribe(libraryBook: LibraryBook, showDemoButton: Boolean, libraryBookDemoAlreadyDownloaded: Boolean)
        fun showInfoToDownload(libraryBook: LibraryBook, isAlreadyDownloaded: Boolean)
        fun showInfoOpenForceSynced(libraryBook: LibraryBook)
        fun closeAfterFreeLibraryBookSelected()
        fun openLibraryBookForceSyncHome(libraryBook: LibraryBook)
        /**
         * The percentage is forwarded unchanged to the host activity's synchronization dialog.
         */
        fun setSynchronizationDialogProgress(progressPercentage: Int)
        fun toggleSynchronizationDialog(show: Boolean)
        fun displaySynchroError(error: Error?)
        fun onLibraryBookSwitched()
    }

    interface IPresenter : Mvp.IPresenter<IView>, BaseNomadPlusNotSubscribedMvp.IPresenter {
        /**
         * Called from the fragment's onViewCreated and again from toggleSubscribeButton, with the
         * demo flag read from a boolean resource.
         */
        fun loadData(libraryBook: LibraryBook, isLibraryBookDemoEnabled: Boolean)
        fun onDownloadClicked()
        fun onOpenForceSyncedBookClicked()
        fun retryLastBookSynchro()
        fun onDiscoverNomadPlusButtonClicked()
    }
}
