/*
 * Defines the contract between the free-library screen and its presenter. The presenter loads the
 * library and handles logout confirmation. The view shows the library, the progress state or an
 * error, and opens the welcome screen.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.freeLibrary

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface NomadPlusFreeLibraryMvp {

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadFreeLibrary()
        fun onConfirmLogoutWarningDialog()
    }

    interface IView: Mvp.IView {
        fun displayFreeLibrary(response: LibraryBox)
        fun toggleProgressBar(show: Boolean)
        fun displayError(error: Error?)
        fun launchWelcomeScreen()
    }
}
