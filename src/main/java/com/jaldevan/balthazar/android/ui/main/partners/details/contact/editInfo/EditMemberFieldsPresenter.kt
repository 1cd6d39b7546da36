/*
 * Presenter for editing member profile fields, either as personal-info fields or as one profiling
 * step in refresh mode. It loads the profiling form from the login datasource, builds the
 * displayed field list with prefilled values, validates and sends edits, and receives the outcomes
 * as event-bus callbacks. The field list, values and full field set are rebuilt together each time
 * formFieldList is read, and profilingStepForDisplay picks the mode for loading, sending, error
 * display and what follows a success. When a refresh step is saved, it either moves to the next
 * required step or invalidates synchronization and returns to the main screen.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo

import android.os.Handler

import com.google.gson.internal.LinkedTreeMap
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.events.EditProfilingFormValuesCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.EditUserCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.GetProfilingFormCompletedEvent
import com.jaldevan.balthazar.android.core.model.form.Form
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Presenter for the member fields page where the user can edit its information.
 */
@Suppress("KDocMissingDocumentation")
class EditMemberFieldsPresenter(
    private val datasource: ILoginDatasource,
    private val contentDatasource: IContentDatasource,
    private val analyticsManager: IAnalyticsManager,
    private val userSessionManager: UserSessionManager
) : BasePresenter<EditMemberFieldsMvp.IView>(), EditMemberFieldsMvp.IPresenter {

    /**
     * Fields whose values are converted for the webservice; reset on every read of formFieldList.
     */
    private var allFormFields: MutableList<FormField>? = null
    private var profilingForm: Form? = null
    /**
     * Prefilled values keyed by field name, taken only from fields with a non-null member value;
     * reset on every read of formFieldList.
     */
    private var formFieldValues: MutableMap<String, FormFieldValue<*>>? = null
    private var isSendingSchoolContactAcceptance = false

    /**
     * Step displayed on profiling page (if not null). Null when editing the
     * personal info fields
     */
    private var profilingStepForDisplay: String? = null

    override fun attachView(view: EditMemberFieldsMvp.IView) {
        super.attachView(view)
        datasource.register(this)
    }

    override fun detachView() {
        super.detachView()
        datasource.unregister(this)
    }

    override fun loadData() {
        view?.displayContentProgressBar()
        view?.hideContentError()
        view?.setValidateButtonEnabled(false)
        // Passes the current step, which is null in personal-info mode; the form comes back
        // through onGetProfilingFormCompleted.
        datasource.getProfilingForm(true, profilingStepForDisplay)
    }

    override fun loadDataForStep(formStep: String?, form: Form?) {
        // Set first, because loadData and the formFieldList getter both read it.
        profilingStepForDisplay = formStep

        // Creating form from the given form without waiting for the data load
        if (form == null) {
            loadData()
        } else {
            // Creating the form after a short delay
            Handler().postDelayed({
                if (view != null) {
                    view!!.hideContentProgressBar()
                    profilingForm = form
                    // Arguments are evaluated left to right, so the formFieldList getter rebuilds
                    // formFieldValues and allFormFields before those fields are read for the next
                    // arguments.
                    view!!.createForm(formFieldList, formFieldValues, allFormFields, if (profilingForm != null) profilingForm!!.mediaWithFileList else ArrayList())
                }
            }, 1000)
        }
    }

    override fun onFormValidityChanged(isFormValid: Boolean) {
        view?.setValidateButtonEnabled(isFormValid)
    }

    override fun onValidateButtonClicked(values: Map<String, FormFieldValue<*>>) {
        // validating the form for the current step
        if (FormUtils.validateCurrentStep(formFieldList, values)) {
            // A null step tracks the profile-edit validation, "schoolInstitutStep"
            // (case-insensitive) tracks the institute one, and any other step tracks nothing.
            when {
                profilingStepForDisplay == null -> {
                    AnalyticsUtils.trackSchoolContactConfirmationEditProfileValidateEvent(analyticsManager)
                }
                "schoolInstitutStep".equals(profilingStepForDisplay, ignoreCase = true) -> {
                    AnalyticsUtils.trackEditSchoolInstituteValidated(analyticsManager)
                }
            }
            view!!.displayRegisterProgressbar()
            // Converting with allFormFields also carries the other steps' existing values, and in
            // refresh mode the step name is added under "refreshProfiling".
            val formValuesForWebservice = FormUtils.convertFormStepValuesForWs(allFormFields, values)
            if (profilingStepForDisplay != null) {
                formValuesForWebservice["refreshProfiling"] = profilingStepForDisplay!!
            }
            datasource.updateMemberFields(formValuesForWebservice)
        }
    }

    override fun acceptSchoolContact() {
        val formValuesForWebservice: MutableMap<String, Any> = HashMap()
        formValuesForWebservice["schoolContactAcceptance"] = true

        // marking that we are sending the acceptance
        isSendingSchoolContactAcceptance = true
        // Sends a map with only the acceptance flag, independent of any form values.
        datasource.updateMemberFields(formValuesForWebservice)
    }

    @Subscribe
    fun onEditProfilingValuesCompleted(event: EditProfilingFormValuesCompletedEvent) {
        view?.hideRegisterProgressbar(event.isSuccessful)
        if (event.isSuccessful) {
            view?.closeScreenAfterSuccess()
        } else {
            // In refresh mode a failure offers retry and close; in personal-info mode only an
            // error is shown.
            if (profilingStepForDisplay != null) {
                view?.displayRegisterErrorWithRetryAndCloseOptions(event.error())
            } else {
                view?.displayRegisterError(event.error())
            }
        }
    }

    override fun onContentErrorRetryButtonClicked() {
        loadData()
    }

    @Subscribe
    fun onGetProfilingFormCompleted(event: GetProfilingFormCompletedEvent) {
        view?.hideContentProgressBar()
        if (event.isSuccessful) {
            profilingForm = event.form()
            view?.createForm(formFieldList, formFieldValues, allFormFields, event.mediaList())
        } else {
            view?.displayContentError(event.error())
        }
    }

    /**
     * Getter with side effects: each read replaces formFieldValues and allFormFields, and it
     * returns an empty list when there is no form, no logged user or no steps.
     */
    private val formFieldList: List<FormField>
        get() {
            val formFields: MutableList<FormField> = ArrayList()
            val loggedUser = userSessionManager.loggedUser
            formFieldValues = HashMap()
            allFormFields = ArrayList()
            if (profilingForm != null && loggedUser != null && profilingForm!!.stepList() != null && profilingForm!!.stepList()!!.isNotEmpty()) {
                for (formStep in profilingForm!!.stepList()!!) {
                    // In refresh mode every step adds its fields that have a member value, and
                    // only the step whose name matches (case-insensitive) is displayed and sets
                    // the title. Example: on step "b" with steps "a" and "b", fields of "a" are
                    // sent but not shown.
                    if (profilingStepForDisplay != null) {
                        // we are on a "profiling reminder screen" (in order to refresh a profiling step)
                        // getting the data of the concerned step as well as all the other fields (so we don't erase the data when updating the profile)
                        if (formStep.fieldList() != null) {
                            for (field in formStep.fieldList()!!) {
                                if (field.memberValue() != null) {
                                    formFieldValues!![field.name()] = field.memberValue()
                                    allFormFields!!.add(field)
                                }
                            }
                        }
                        if (profilingStepForDisplay.equals(formStep.name(), true)) {
                            formFields.addAll(formStep.fieldList()) // shows only fields for the step
                            allFormFields!!.addAll(formStep.fieldList()) // also includes all other fields

                            // Updating title of the screen
                            view!!.setStepTitle(formStep.title())
                        }
                    } else {
                        // we are on the "profile edition screen"
                        if (formStep.fieldList() != null) {
                            for (field in formStep.fieldList()!!) {
                                // Personal-info mode shows only fields named in
                                // PERSONAL_INFO_FIELDS_NAMES, matched exactly, from any step, and
                                // prefills those with a member value.
                                if (PERSONAL_INFO_FIELDS_NAMES.contains(field.name())) {
                                    formFields.add(field)
                                    if (field.memberValue() != null) {
                                        formFieldValues!![field.name()] = field.memberValue()
                                    }
                                    allFormFields!!.add(field)
                                }
                            }
                        }
                    }
                }
            }
            return formFields
        }

    @Subscribe
    fun onEditUserCompleted(event: EditUserCompletedEvent) {
        view?.hideRegisterProgressbar(event.isSuccessful)
        if (event.isSuccessful) {
            if (profilingStepForDisplay != null) {

                // retrieving the new refreshProfiling value from current user, if any
                if (UserProfileUtils.checkMustRefreshProfilingStep(datasource)) {
                    val stepValue = UserProfileUtils.getValueForField(datasource, "refreshProfiling")
                    // The refreshProfiling value must be a Gson LinkedTreeMap with a String
                    // "step". The same step ends the flow, while a different step with a Boolean
                    // "mandatory" opens it as optional when mandatory is false. Example: step "x"
                    // with mandatory true calls displayNextRefreshProfilingStep("x", false). Any
                    // other shape leaves the screen open.
                    if (stepValue is LinkedTreeMap<*, *>) {
                        val step = stepValue["step"]
                        val mandatory = stepValue["mandatory"]
                        if (step is String) {
                            // checking that we received a refreshProfiling object, with a different step which refreshed profiling value, and a mandatory boolean to specify if the step is optional or not
                            if (step == profilingStepForDisplay) {
                                Timber.w("/profile still contains the same step than before for 'refreshProfiling' ?!... closing page")
                                onRefreshProfilingStepFinished()
                            } else if (mandatory is Boolean) {
                                view?.displayNextRefreshProfilingStep(step, !mandatory)
                            }
                        }
                    }
                } else {
                    // user doesn't need to fill any profiling step anymore ;)
                    onRefreshProfilingStepFinished()
                }
            } else {
                // closing screen
                view?.closeScreenAfterSuccess()
            }
        } else {
            if (profilingStepForDisplay != null) {
                view?.displayRegisterErrorWithRetryAndCloseOptions(event.error())
            } else {
                view?.displayRegisterError(event.error())
            }
        }
    }

    /**
     * The first synchronization is invalidated before the main screen is launched, so the
     * synchronization that screen starts reloads all data.
     */
    private fun onRefreshProfilingStepFinished() {

        // invalidating first synchronization, so we load again all datas
        datasource.invalidateFirstSynchronization()

        // returning to the main screen in order to trigger the synchronization
        view?.launchMainScreenForSynchronization()
    }

    companion object {
        /**
         * Field names shown on the personal-info screen, compared case-sensitively against each
         * field's name.
         */
        private val PERSONAL_INFO_FIELDS_NAMES = listOf(
            "country",
            "phone",
            "zip",
            "gender"
        )
    }
}
