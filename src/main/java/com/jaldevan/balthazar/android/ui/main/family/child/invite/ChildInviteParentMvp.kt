/*
 * Defines the contract for the parent-invitation screen: the view enables the button and shows
 * errors, progress and the outcome, and the presenter takes email checks and validate clicks.
 */
package com.jaldevan.balthazar.android.ui.main.family.child.invite

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface ChildInviteParentMvp {

    interface IView : Mvp.IView {

        fun toggleValidateButtonState(enable: Boolean)

        fun displayEmailFormatError()

        fun showProgress()

        fun displayInviteError(error: Error)

        fun displayConfirmationSuccess()

    }

    interface IPresenter : Mvp.IPresenter<IView> {

        fun checkEmail(email: String?, afterFocusLoss: Boolean)

        fun onValidateButtonClicked(email: String?)

    }

}
