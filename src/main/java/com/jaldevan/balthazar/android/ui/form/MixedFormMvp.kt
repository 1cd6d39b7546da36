/*
 * Defines the contract between the mixed form screen and its presenter. The presenter loads and
 * merges the forms, then pushes loading, content, error and close state to the view through IView.
 * The view reports user actions and form validity back through IPresenter, passing the entered
 * values keyed by string when validate is pressed.
 */
package com.jaldevan.balthazar.android.ui.form

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface MixedFormMvp {

    interface IView : Mvp.IView {

        fun createForm(formFieldList: List<FormField>, title: String)
        fun setValidateButtonEnabled(enabled: Boolean)
        fun displayRegisterError(error: Error)
        fun displayProgressBar()
        fun hideProgressBar()
        fun closeScreen(submitted: Boolean)
        fun displayContentError(error: Error)
        fun hideContentError()

    }

    interface IPresenter: Mvp.IPresenter<IView> {

        fun loadData()
        fun onFormValidityChanged(isFormValid: Boolean)
        fun onContentErrorRetryButtonClicked()
        fun onCloseButtonClicked()
        fun onValidateButtonClicked(values: Map<String, FormFieldValue<*>>)
    }

}
