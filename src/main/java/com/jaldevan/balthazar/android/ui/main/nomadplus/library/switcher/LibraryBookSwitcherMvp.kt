/*
 * Defines the contract between the switcher fragment and its presenter: the presenter loads data
 * and handles clicks, and the view shows or hides the book list. The click handler is overloaded
 * to take a book or an id, and the fragment uses the id form.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher

import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface LibraryBookSwitcherMvp {

    interface IView : Mvp.IView {
        fun displayLibraryBooksList(libraryBooks: List<UserSynchroContent>, currentLibraryBookSelectedId: String?)
        fun hideLibraryBooksList()
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadData()
        fun onLibraryBookClicked(book: LibraryBook?)
        fun onLibraryBookClicked(libraryBookId: String?)
    }
}
