/*
 * Defines the contract between the box-content screen and its presenter. The presenter receives a
 * box through loadContent and pushes results back through the view's display methods. Both sides
 * also extend the shared library-list and not-subscribed contracts.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box

import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSubscribedMvp
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpPresenter
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpView

interface NomadPlusLibraryBoxContentMvp {

    interface IView: NomadPlusLibraryListMvpView, BaseNomadPlusNotSubscribedMvp.IView {
        /**
         * isFreeLibraryBookMode is passed unchanged to the adapter along with the box and its
         * children.
         */
        fun displayLibraryBoxChildren(box: LibraryBox, children: List<LibraryItem>, isFreeLibraryBookMode: Boolean)
        fun displayLibraryBoxContentAsShelf(item: LibraryBox)
        fun displayLibraryBookToDownload(libraryBook: LibraryBook)
    }

    interface IPresenter: Mvp.IPresenter<IView>, NomadPlusLibraryListMvpPresenter, BaseNomadPlusNotSubscribedMvp.IPresenter {
        /**
         * Accepts null, but the fragment calls it only after finding a LibraryBox.
         */
        fun loadContent(libraryBox: LibraryBox?)
    }
}
