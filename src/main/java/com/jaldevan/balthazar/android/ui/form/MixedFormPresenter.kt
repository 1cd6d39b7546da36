/*
 * Loads the signup form and then the profiling form, merges their fields into one list for the
 * view, and submits the entered values through the datasource. Datasource results arrive as events
 * on the @Subscribe methods. The chain is strictly ordered: loadData requests the signup form, its
 * completion requests the profiling form, and that completion builds the merged list that later
 * validation and submission use. A successful submission records a flag in shared preferences and
 * closes the screen.
 */
package com.jaldevan.balthazar.android.ui.form

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.events.GetProfilingFormCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.GetSignupFormCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.SubmitSignupAndProfilingFormCompletedEvent
import com.jaldevan.balthazar.android.core.model.form.Form
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter
import com.jaldevan.balthazar.android.utils.FlavorUtils

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe

class MixedFormPresenter(private val datasource: ILoginDatasource, private val analyticsManager: IAnalyticsManager, private val sharedPrefsManager: SharedPreferencesUtils) : BasePresenter<MixedFormMvp.IView>(), MixedFormMvp.IPresenter {

    /**
     * Both forms are kept so that buildGroupedForm can combine them after the second request
     * completes.
     */
    private var signupForm: Form? = null
    private var profilingForm: Form? = null
    /**
     * The merged list is null until the first build, and it is what validation and submission run
     * against.
     */
    private var formFieldList: ArrayList<FormField>? = null

    /**
     * Registers with the datasource so that completion events can reach the handlers below;
     * detachView undoes this.
     */
    override fun attachView(view: MixedFormMvp.IView) {
        super.attachView(view)
        datasource.register(this)
    }

    override fun detachView() {
        super.detachView()
        datasource.unregister(this)
    }

    /**
     * Get signup form first, then the profiling form and do the final form mixing
     */
    override fun loadData() {
        // Resets the screen to its loading state, which retries also use, before restarting the
        // chain with the signup form.
        view.displayProgressBar()
        view.hideContentError()
        view.setValidateButtonEnabled(false)
        datasource.getSignupForm(null)
    }

    override fun onFormValidityChanged(isFormValid: Boolean) {
        view.setValidateButtonEnabled(isFormValid)
    }

    override fun onContentErrorRetryButtonClicked() {
        loadData()
    }

    @Subscribe
    fun onGetSignupFormCompleted(event: GetSignupFormCompletedEvent) {
        if(event.isSuccessful) {
                signupForm = event.form()
                // The profiling form is requested only after the signup form is stored; a failed
                // signup load stops the chain at the error view.
                datasource.getProfilingForm(false, null)
        } else {
            view?.let { it.displayContentError(event.error()) }
        }
    }

    @Subscribe
    fun onGetProfilingFormCompleted(event: GetProfilingFormCompletedEvent) {
        if(event.isSuccessful) {
            profilingForm = event.form()
            buildGroupedForm()
        } else {
            view?.let { it.displayContentError(event.error()) }
        }
    }

    /**
     * Merges the allowed fields of the signup form's first step and the fields of all profiling
     * steps into a single field list, the title being the last non-null profiling step title
     **/
    private fun buildGroupedForm() {
        view?.hideProgressBar()

        // A fresh list on each build keeps a retry from duplicating fields.
        formFieldList = ArrayList()

        // Signup form
        signupForm?.let {
            val signupSteps = it.stepList()

            signupSteps?.let {
                if(signupSteps.isNotEmpty()) {
                    // Only the first signup step is used, and its fields are filtered down to
                    // those whose names appear in FlavorUtils.allowedSignupFields.
                    val fieldList = signupSteps[0].fieldList()
                    //Remove non allowed signup fields
                    fieldList.removeAll{ !FlavorUtils.allowedSignupFields().contains(it.name()) }
                    formFieldList?.addAll(fieldList)
                }
            }
        }

        // profiling form
        var title = ""
        profilingForm?.let {
            val profilingSteps = it.stepList()
            profilingSteps?.let {
                if(it.isNotEmpty()) {
                    for(step in profilingSteps) {
                        // Each non-null step title overrides the previous one, so the last titled
                        // step wins: titles "A", null, "C" give "C", and if no step has a title
                        // the title stays empty.
                        title = step.title() ?: title
                        step.fieldList()?.let { formFieldList?.addAll(it) }
                    }
                }
            }
        }

        // display form
        view?.createForm(formFieldList!!, title)
    }


    override fun onCloseButtonClicked() {
        view?.let { it.closeScreen(false) }
    }

    override fun onValidateButtonClicked(values: Map<String, FormFieldValue<*>>) {
        // If validation fails, nothing else happens here; otherwise the progress bar stays up
        // until the submit completion event arrives.
        if(FormUtils.validateCurrentStep(formFieldList, values)) {
            view?.displayProgressBar()
            datasource.submitSignupAndProfilingForm(formFieldList, values)
        }
    }

    @Subscribe
    fun onSubmitFormCompleted(event: SubmitSignupAndProfilingFormCompletedEvent) {
        // The progress bar is hidden on both outcomes; on failure, the form stays on screen
        // beneath an error dialog.
        view?.hideProgressBar()
        if (event.isSuccessful) {
            // The flag is stored before closing, so it is already set by the time the activity
            // returns RESULT_OK.
            sharedPrefsManager.setMixedFormSubmitted(true)
            view?.closeScreen(true)
        } else {
            view?.displayRegisterError(event.error())
        }
    }


}
