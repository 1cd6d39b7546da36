/*
 * Defines the contract between the profile-edit screen and its presenter. The view side lists what
 * the presenter can ask the screen to do: build the form, set the avatar, toggle validation, show
 * progress, errors or the email warning, and close. The presenter side lists the user events and
 * loading steps the screen reports back.
 */
package com.jaldevan.balthazar.android.ui.profile.edit

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface EditUserMvp {

    interface IView : Mvp.IView {
        fun createForm(formFieldList: List<FormField>)
        fun setUserAvatar(userAvatar: String?)
        fun setValidateButtonEnabled(enabled: Boolean)
        fun displayRegisterProgressbar()
        /**
         * successful selects whether the validate button finishes in its checked state.
         */
        fun hideRegisterProgressbar(successful: Boolean)
        fun displayRegisterError(error: Error)
        fun displayContentProgressBar()
        fun hideContentProgressBar()
        fun displayContentError(error: Error)
        fun hideContentError()
        fun closeScreenAfterSuccess()
        fun showWarningEmailChanged()
        fun setTitle(isParentUser: Boolean)
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun onAvatarSelected(avatarMediaId: String?)
        fun loadData(isFromProfiling: Boolean, isFromFiters: Boolean)
        fun onContentErrorRetryButtonClicked()
        /**
         * Receives the map of values read from the form view when validate is tapped.
         */
        fun onValidateButtonClicked(values: Map<String, FormFieldValue<*>>)
        fun onFormValidityChanged(isFormValid: Boolean)
        fun loadDisplayNameAndAvatarForm()
        fun onWarningEmailChangedConfirmed()
        fun onWarningEmailChangedCanceled()
    }
}
