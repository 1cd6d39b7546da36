/*
 * Screen actions that the library presenter calls: list a box's content, open a book's info page
 * or force-synced home, or follow a deeplink.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox

interface NomadPlusLibraryListMvpView : BaseNomadPlusNotSubscribedMvp.IView {

    fun displayLibraryBoxContentAsList(libraryBox: LibraryBox)

    fun openLibraryBookInfoPage(libraryBook: LibraryBook)

    fun openLibraryBookForceSyncHome(libraryBook: LibraryBook)

    fun launchDeeplink(deeplink: String)

}
