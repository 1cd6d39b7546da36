/*
 * Defines the contract for the confirm-email dialog: the view renders user details and opens
 * profile editing, while the presenter loads that data and handles the edit click and
 * cancellation.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.confirmEmail

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface ConfirmEmailDialogMvp {

    interface IView: Mvp.IView {
        fun displayInfos(lastname: String, firstname: String, email: String, enableValidateButton: Boolean)
        fun openEditProfilePage()
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        fun loadData()
        fun onEditInfosClicked()
        fun onDialogCancelled()
    }
}
