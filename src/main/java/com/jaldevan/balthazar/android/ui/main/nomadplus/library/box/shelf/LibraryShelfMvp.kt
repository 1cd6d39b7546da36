/*
 * Defines the contract between the shelf screen's view and its presenter. The presenter receives a
 * box, which may be null, through loadContent. The view shows that box's child boxes as a shelf,
 * or opens a deeplink or a box's details. The presenter also extends the list presenter contract,
 * so the same object can handle cell taps.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf

import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSubscribedMvp
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpPresenter

interface LibraryShelfMvp {

    interface IView: BaseNomadPlusNotSubscribedMvp.IView {

        fun displayChildrenAsShelf(childrenBoxes: List<LibraryBox>)

        fun launchDeeplink(deeplink: String)

        fun openLibraryBoxDetails(libraryBox: LibraryBox)

    }

    interface IPresenter: Mvp.IPresenter<IView>, NomadPlusLibraryListMvpPresenter,
            BaseNomadPlusNotSubscribedMvp.IPresenter {

        fun loadContent(libraryBox: LibraryBox?)

    }

}
