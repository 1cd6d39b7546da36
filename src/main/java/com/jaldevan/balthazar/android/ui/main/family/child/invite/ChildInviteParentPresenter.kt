/*
 * Validates the email address the child types and sends the parent invitation through the family
 * manager, passing each result back to the view.
 */
package com.jaldevan.balthazar.android.ui.main.family.child.invite

import android.util.Patterns

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter

class ChildInviteParentPresenter(private val familyManager: IFamilyManager) : BaseCoroutinePresenter<ChildInviteParentMvp.IView>(), ChildInviteParentMvp.IPresenter {

    override fun onValidateButtonClicked(email: String?) {
        view?.showProgress()
        email?.let {
            // On success the view shows the confirmation dialog, and on error the error dialog.
            // The safe calls on view skip the update if no view is attached when the callback
            // runs.
            familyManager.inviteParent(it, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    view?.displayConfirmationSuccess()
                }

                override fun onError(error: Error) {
                    view?.displayInviteError(error)
                }

            })
        }

    }

    override fun checkEmail(email: String?, afterFocusLoss: Boolean) {
        val isValid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email!!).matches()
        if (isValid) {
            view?.toggleValidateButtonState(true)
        } else {
            view?.toggleValidateButtonState(false)
            // An invalid address always disables the button, but the error text appears only for
            // checks made after Done.
            if (afterFocusLoss) {
                view?.displayEmailFormatError()
            }
        }

    }

}
