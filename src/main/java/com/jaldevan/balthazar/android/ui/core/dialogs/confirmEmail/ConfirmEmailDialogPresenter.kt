/*
 * Reads the logged-in user and the session's email-deliverability flag and hands both to the view.
 * An edit click is turned straight into the view's profile navigation.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.confirmEmail

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

class ConfirmEmailDialogPresenter(private val loginDatasource: ILoginDatasource,
    private val userSessionManager: UserSessionManager
) : BasePresenter<ConfirmEmailDialogMvp.IView>(), ConfirmEmailDialogMvp.IPresenter {

    /**
     * Both values are read even when no view is attached; in that case the safe call drops the
     * result.
     */
    override fun loadData() {
        val user = loginDatasource.getLoggedUser()
        val enableValidateButton = userSessionManager.isEmailDeliverable()
        view?.displayInfos(user.lastname(), user.firstname(), user.email(), enableValidateButton)
    }

    override fun onEditInfosClicked() {
        view?.openEditProfilePage()
    }

    override fun onDialogCancelled() {

    }
}
