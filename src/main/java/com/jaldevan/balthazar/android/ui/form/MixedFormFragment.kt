/*
 * Hosts a single screen that shows a form built by MixedFormPresenter from the signup and
 * profiling forms, and then submits it. Once the activity exists, the fragment wires the close
 * button and a form listener, then asks the presenter to load. The presenter drives the screen
 * back through the IView methods, switching between the progress bar, the form content and the
 * error view. Form validity flows from BalthazarFormView through a weakly held listener to the
 * presenter, which enables or disables the validate button. When the presenter decides the screen
 * is done, the hosting activity receives a result code and finishes.
 */
package com.jaldevan.balthazar.android.ui.form

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView
import com.jaldevan.balthazar.android.ui.login.LoginFragment
import com.jaldevan.balthazar.android.utils.ErrorUtils

import kotlinx.android.synthetic.main.fragment_mixed_form.*

import java.lang.ref.WeakReference
import java.util.ArrayList

class MixedFormFragment : MvpFragment<MixedFormMvp.IPresenter>(), MixedFormMvp.IView, LoginFragment, ErrorView.ErrorButtonListener {

    override fun handleBackEvent() = false
    companion object {
        /**
         * The arguments are an empty Bundle, and nothing in this fragment reads from them.
         */
        fun newInstance(): MixedFormFragment {
            val args = Bundle()
            val fragment = MixedFormFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mixed_form, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Listeners are attached before loading starts, because loadData calls straight back into
        // displayProgressBar, hideContentError and setValidateButtonEnabled on these views.
        btn_close.setOnClickListener { onCloseButtonClicked() }
        formview.setBalthazarFormListener(ProfilingBalthazarFormListener(presenter))

        //get registration form
        presenter.loadData()
    }


    /**
     * The presenter is built from the login datasource, the analytics manager and the shared
     * preferences of the current context; the non-null assertion means this must only run while
     * the fragment is attached to a context.
     */
    override fun createPresenter(): MixedFormMvp.IPresenter {
        val ctx = context
        return MixedFormPresenter(
                DatasourceFactory.loginDatasource(ctx),
                DatasourceFactory.analyticsManager(ctx),
                SharedPreferencesUtils.getInstance(ctx!!))
    }


    /**
     * Shows the merged field list with an empty list as the second argument, sets the title and
     * reveals the validate and close buttons.
     */
    override fun createForm(formFieldList: List<FormField>, title: String) {
        formview.setFormFieldList(formFieldList, ArrayList())
        txt_title.text = title
        btn_validate.visibility = View.VISIBLE
        btn_close.visibility = View.VISIBLE
    }

    /**
     * The click listener is attached here rather than in onActivityCreated, so the validate button
     * only gets it from the presenter's first call, made in loadData; later calls replace it with
     * an identical listener.
     */
    override fun setValidateButtonEnabled(enabled: Boolean) {
        btn_validate.isEnabled = enabled
        btn_validate.setOnClickListener { onValidateButtonClicked() }
    }

    /**
     * Submission errors appear as a dialog over the form, which leaves the form and its entered
     * values in place, unlike displayContentError, which replaces the content.
     */
    override fun displayRegisterError(error: Error) {
        val errorMsg = ErrorUtils.getErrorMessage(requireContext(), error)
        SimpleDialogFragment.newInstance(errorMsg).show(fragmentManager!!, "SimpleDialogFragment")
    }

    /**
     * INVISIBLE rather than GONE keeps the form's layout space while the spinner is shown.
     */
    override fun displayProgressBar() {
        list_progressbar.visibility = View.VISIBLE
        content_form.visibility = View.INVISIBLE

    }

    override fun hideProgressBar() {
        list_progressbar.visibility = View.INVISIBLE
        content_form.visibility = View.VISIBLE
    }

    /**
     * Used when loading either form fails. hideProgressBar runs first because it sets the content
     * visible, which the next line then overrides to GONE, and the error view gets this fragment
     * as its retry listener.
     */
    override fun displayContentError(error: Error) {
        hideProgressBar()
        content_form.visibility = View.GONE
        signup_errorview.visibility = View.VISIBLE
        signup_errorview.setErrorText(ErrorUtils.getErrorMessage(requireContext(), error))
        signup_errorview.setErrorButtonListener(this)
    }

    /**
     * Clearing the listener means a retry tap on the hidden error view cannot start another load.
     */
    override fun hideContentError() {
        signup_errorview.visibility = View.GONE
        signup_errorview.setErrorButtonListener(null)
    }

    /**
     * A submitted form returns RESULT_OK and a closed one returns RESULT_CANCELED, both with no
     * data Intent; nothing happens if lifecycleActivity is null.
     */
    override fun closeScreen(submitted: Boolean) {
        // close
        lifecycleActivity?.let {
            if (submitted) {
                it.setResult(Activity.RESULT_OK, null)
            } else {
                it.setResult(Activity.RESULT_CANCELED, null)
            }

            it.supportFinishAfterTransition()

        }
    }

    private fun onCloseButtonClicked() {
        presenter?.onCloseButtonClicked()
    }

    override fun onValidateButtonClicked() {
        presenter.onValidateButtonClicked(formview.getValues())
    }

    /**
     * Retry restarts the whole load chain, beginning again with the signup form.
     */
    override fun onErrorButtonClicked() {
        presenter.onContentErrorRetryButtonClicked()
    }


    /**
     * Forms needs a BalthazarFormListener to perform more advanced operations. Use a static class so
     * no unwanted reference to the activity is kept
     */
    private class ProfilingBalthazarFormListener(presenter: MixedFormMvp.IPresenter) : BalthazarFormView.BalthazarFormListener {

        private val presenterWeak = WeakReference(presenter)

        /**
         * This is the only callback that is forwarded; if the presenter has already been
         * collected, the validity change is simply dropped.
         */
        override fun onFormValidityChanged(isFormValid: Boolean) {
            presenterWeak.get()?.onFormValidityChanged(isFormValid)
        }

        override fun onSingleChoiceSelectClicked(formField: FormField?, value: FormFieldValue<*>?, singleSelectAfterDisplayCondition: Boolean) {
            //Not needed
        }

        override fun onSchoolContactAcceptanceChanged(value: Boolean?, isCurrentDegreeCollege: Boolean) {
            // not needed
        }

        override fun returnToPreviousStepAfterFetchError(formField: FormField?) {
            //not needed
        }
    }
}
