/*
 * Sets out the contract between the library screen's view and its presenter, on top of the list
 * contracts and the not-subscribed contracts. The presenter loads the root boxes, and the view
 * shows them as a list or as a shelf or opens a book.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

/**
 * Model-View-Presenter contract for NomadPlus Library Screen.
 */
interface NomadPlusLibraryMvp {

    interface IView : NomadPlusLibraryListMvpView, BaseNomadPlusNotSubscribedMvp.IView {
        /**
         * The view gets the subscription state and whether a single product is configured along
         * with the boxes.
         */
        fun displayLibraryBoxes(libraryBoxList: List<LibraryBox>, isAlreadySubscribed: Boolean, singleProductConfigured: Boolean)
        fun displayLibraryBoxContentAsShelf(item: LibraryBox)
        fun openLibraryBookFromShelf(libraryBook: LibraryBook)
        fun refreshAffinitaireAndLibraryTitle(libraryBoxesByScore: List<LibraryBook>, rootBox: LibraryBox?)
    }

    /**
     * Because the presenter is also a NomadPlusLibraryListMvpPresenter, the same object can be
     * handed to list view holders, which call onItemClicked on it.
     */
    interface IPresenter : Mvp.IPresenter<NomadPlusLibraryMvp.IView>, NomadPlusLibraryListMvpPresenter, BaseNomadPlusNotSubscribedMvp.IPresenter {

        fun loadRootLibraryBoxes(deeplinkProductId: String?, displayPurchasePageIfNeeded: Boolean)
        fun isPurchaseEnabled(): Boolean
    }
}
