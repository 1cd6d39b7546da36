/*
 * Drives the screen for editing the logged-in user's profile. It asks the login datasource for the
 * signup form and receives it through the event bus. It then builds prefilled fields from the
 * form's first step, keeping only allowed names. On submit it validates the values and, if the
 * email changed, waits for the user to confirm. It then sends an update and closes the screen on a
 * matching completion event. The view must be attached first so the datasource delivers the
 * subscribed events, and the form must arrive before `formFieldList` holds fields used for
 * validation and conversion.
 */
package com.jaldevan.balthazar.android.ui.profile.edit

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.events.EditUserCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.GetSignupFormCompletedEvent
import com.jaldevan.balthazar.android.core.model.form.Form
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.FormFieldType
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBoolean
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueDate
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter
import com.jaldevan.balthazar.android.utils.FlavorUtils

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class EditUserPresenter constructor(
        private val datasource: ILoginDatasource,
        private val analyticsManager: IAnalyticsManager,
        private val userSessionManager: UserSessionManager,
        val contentDatasource: IContentDatasource,
) : BasePresenter<EditUserMvp.IView>(), EditUserMvp.IPresenter {

    companion object {
        /**
         * Base set of editable field names; a flavor's own signup field list can only narrow it,
         * never add to it.
         */
        private val ALLOWED_FIELDS_EDIT = listOf(
                "avatar",
                "displayName",
                "firstname",
                "lastname",
                "birthdate",
                "identifier",
                "email",
                "confirmIdentifier"
        )
    }

    /**
     * Set only by a successful form event; until then `buildFormFieldList` yields no fields.
     */
    private var signupForm: Form? = null
    private var formFieldList: List<FormField> = emptyList()
    private var selectedAvatarId: String? = null
    /**
     * Kept after sending so `onEditUserCompleted` can recognise its own results; it includes any
     * added `forceCheckEmail` key.
     */
    private var valuesSent: Map<String, FormFieldValue<*>>? = null
    /**
     * Email of the logged user taken during the last field build; the submit check compares
     * against it to detect a change.
     */
    private var userEmail: String? = null
    private var allowedFields: MutableList<String>? = null
    private var isFromProfiling: Boolean = false
    private var isFromFiters: Boolean = false
    /**
     * Values held back while the email-change warning is shown.
     */
    private var pendingValuesToUpdate: Map<String, FormFieldValue<*>>? = null

    private fun buildFormFieldList(): List<FormField> {
        // Computed only when unset or empty, so a list preset by `loadDisplayNameAndAvatarForm`
        // survives, and later flag changes do not alter an already computed list.
        if (allowedFields == null || allowedFields!!.isEmpty()) {
            allowedFields = if (FlavorUtils.allowedSignupFields().isEmpty()) {
                ALLOWED_FIELDS_EDIT
            } else {
                // `intersect` keeps this list's order: a flavor list of "email", "phone", "avatar"
                // gives "avatar", "email", and "phone" is dropped.
                ALLOWED_FIELDS_EDIT.intersect(FlavorUtils.allowedSignupFields())
            }.toMutableList()

            // The profiling flow hides the display name and avatar, and the filters flow also
            // hides the birthdate.
            if (isFromProfiling) {
                allowedFields?.remove("displayName")
                allowedFields?.remove("avatar")
            } else if (isFromFiters) {
                allowedFields?.remove("avatar")
                allowedFields?.remove("displayName")
                allowedFields?.remove("birthdate")
            }
        }

        val result = mutableListOf<FormField>()
        val user = userSessionManager.getLoggedUser()
        // With no form or no logged user, the result is empty and `formFieldList` is cleared.
        if (signupForm != null && user != null) {
            userEmail = user.email()
            // Only the first step's fields are shown; later steps are ignored.
            val firstStep = signupForm!!.stepList()
            if (!firstStep.isNullOrEmpty()) {
                // Extract fields for the first step
                val stepFields = firstStep[0].fieldList()
                for (stepField in stepFields) {
                    var fieldName = stepField.name()

                    // Filter allowed fields
                    if (allowedFields?.contains(stepField.name()) != true) {
                        continue
                    }

                    // Build form field value
                    var formFieldValue: FormFieldValue<*>? = null
                    if ("firstname".equals(stepField.name(), ignoreCase = true)) {
                        if (user.firstname() != null) {
                            formFieldValue = FormFieldValueString.create(user.firstname())
                        }
                    } else if ("lastname".equals(stepField.name(), ignoreCase = true)) {
                        if (user.lastname() != null) {
                            formFieldValue = FormFieldValueString.create(user.lastname())
                        }
                    } else if ("birthdate".equals(stepField.name(), ignoreCase = true)) {
                        if (user.birthdate() != null) {
                            formFieldValue = FormFieldValueDate.create(user.birthdate())
                        }
                    } else if ("identifier".equals(stepField.name(), ignoreCase = true) || "email".equals(stepField.name(), ignoreCase = true)) {
                        if (user.email() != null) {
                            formFieldValue = FormFieldValueString.create(user.email())
                        }
                        fieldName = "email"
                    } else if ("displayName".equals(stepField.name(), ignoreCase = true)) {
                        // If there is no displayName saved in session, we retrieve the firstname from user session
                        formFieldValue = getValueForDisplayName()
                    } else if ("avatar".equals(stepField.name(), ignoreCase = true)) {
                        if (!TextUtils.isEmpty(userSessionManager.userAvatarId)) {
                            formFieldValue = FormFieldValueString.create(userSessionManager.userAvatarId)
                        }
                    }

                    // Text representation of the value
                    var label: String? = null
                    // Only string and date values get a text label; fields with no session value
                    // keep a null label.
                    if (formFieldValue is FormFieldValueString) {
                        label = (formFieldValue as FormFieldValueString).value()
                    } else if (formFieldValue is FormFieldValueDate) {
                        label = ISO8601DateFormatter.formatDate((formFieldValue as FormFieldValueDate).value())
                    }

                    // Display name and avatar form only -> show avatars in SMALL (square) format
                    var fieldType = stepField.type()
                    if (allowedFields != null) {
                        // Only a two-field list with avatar, such as the display name and avatar
                        // form, switches avatars to the small square type.
                        if (allowedFields!!.size == 2 && "avatar" == fieldName) {
                            fieldType = FormFieldType.IMAGE_SMALL
                        }
                    }

                    result.add(FormField.create(
                            fieldType,
                            stepField.label(),
                            fieldName,
                            stepField.required(),
                            stepField.requiredErrorMessage(),
                            stepField.multiple(),
                            stepField.validationList(),
                            stepField.options(),
                            stepField.displayCondition(),
                            stepField.template(),
                            stepField.autocomplete(),
                            stepField.randomOrder(),
                            stepField.labelLinks(),
                            label,
                            formFieldValue,
                            stepField.iconTemplate(),
                            stepField.nbDisplayMax(),
                            stepField.fetchOptionsURI(),
                            stepField.autocompleteMinCharacters(),
                            stepField.placeholder()))
                }
            }
        }

        // Stored for the submit path, which uses it in the email check and in value conversion.
        this.formFieldList = result
        return this.formFieldList
    }

    /**
     * Build the form value for display name user.
     * If there is no displayName saved in session, we retrieve the firstname from user session.
     */
    private fun getValueForDisplayName(): FormFieldValueString? {
        // Prefers the session display name, then the user's first name, and returns null when both
        // are empty.
        val displayName = userSessionManager.userDisplayName
        if (!TextUtils.isEmpty(displayName)) {
            return FormFieldValueString.create(displayName)
        } else if (!TextUtils.isEmpty(userSessionManager.getLoggedUser()?.firstname())) {
            return FormFieldValueString.create(userSessionManager.getLoggedUser()?.firstname())
        }
        return null
    }

    override fun attachView(view: EditUserMvp.IView) {
        super.attachView(view)
        // Registration lets the `@Subscribe` handlers below receive datasource events;
        // `detachView` undoes it.
        datasource.register(this)
    }

    override fun detachView() {
        super.detachView()
        datasource.unregister(this)
    }

    override fun loadData(isFromProfiling: Boolean, isFromFiters: Boolean) {
        this.isFromProfiling = isFromProfiling
        this.isFromFiters = isFromFiters
        // The validate button stays disabled until `onFormValidityChanged` reports a valid form.
        view.displayContentProgressBar()
        view.hideContentError()
        view.setValidateButtonEnabled(false)
        datasource.getUpdateUserProfilingForm()
    }

    override fun loadDisplayNameAndAvatarForm() {
        // Preset before `loadData` so `buildFormFieldList` keeps exactly these two fields and
        // skips the flavor and flag logic.
        allowedFields = mutableListOf("displayName", "avatar")
        loadData(isFromProfiling = false, isFromFiters = false)
        view?.setTitle(userSessionManager.isParentAccessType())
    }

    override fun onFormValidityChanged(isFormValid: Boolean) {
        view.setValidateButtonEnabled(isFormValid)
    }

    override fun onValidateButtonClicked(values: Map<String, FormFieldValue<*>>) {
        // Rebuilding the list first refreshes `userEmail` and `formFieldList` from the current
        // session before the values are checked.
        if (FormUtils.validateCurrentStep(buildFormFieldList(), values)) {
            val emailValue = values["email"]
            // With no email value this becomes the text "null", so the other two conditions decide
            // whether a warning appears.
            val emailString = emailValue?.value().toString()
            // The comparison is case-sensitive, so changing only the letter case also triggers the
            // warning, provided an email field is shown and allowed.
            if (!emailString.equals(userEmail, ignoreCase = false) &&
                    allowedFields?.contains("email") == true &&
                    formFieldList.any { it.name() == "email" }) {
                pendingValuesToUpdate = values
                view.showWarningEmailChanged()
            } else {
                doUpdateUser(values)
            }
        }
    }

    private fun doUpdateUser(values: Map<String, FormFieldValue<*>>) {
        view.displayRegisterProgressbar()
        // Stored before the request so the completion handler can match the event's keys.
        valuesSent = values
        if (isFromFiters) {
            // The filters flow adds a `forceCheckEmail` flag to a copy, so the caller's map is
            // left unchanged.
            valuesSent = valuesSent?.toMutableMap()?.apply {
                put("forceCheckEmail", FormFieldValueBoolean.create(true))
            }
        }

        // Convert form values into WS single values
        val stringValues = FormUtils.convertFormStepValuesForWs(formFieldList, valuesSent).toMutableMap()
        if (isFromFiters) {
            // The flag is set again on the converted map as a raw boolean, so the request carries
            // it whatever the conversion did with it.
            stringValues["forceCheckEmail"] = true
        }

        datasource.updateUserProfiling(stringValues)
    }

    override fun onWarningEmailChangedConfirmed() {
        // Does nothing when no values are pending, for example after a cancel.
        pendingValuesToUpdate?.let { doUpdateUser(it) }
    }

    override fun onWarningEmailChangedCanceled() {
        pendingValuesToUpdate = null
    }

    override fun onAvatarSelected(avatarMediaId: String?) {
        // Null ids are ignored; a valid id is stored and shown on the view.
        avatarMediaId?.let {
            selectedAvatarId = it
            view?.setUserAvatar(it)
        }
    }

    override fun onContentErrorRetryButtonClicked() {
        // Retrying reuses the flags from the last `loadData` call.
        loadData(isFromProfiling, isFromFiters)
    }

    @Subscribe
    fun onGetSignupFormCompleted(event: GetSignupFormCompletedEvent) {
        // The progress bar is hidden on both success and failure.
        view.hideContentProgressBar()
        if (event.isSuccessful()) {
            signupForm = event.form()
            Timber.d("%s]", "onGetSignupFormCompleted() called with: form = [$signupForm")
            view.createForm(buildFormFieldList())
        } else {
            // A failed event is expected to carry an error; a null error throws here.
            view.displayContentError(event.error()!!)
        }
    }

    @Subscribe
    fun onEditUserCompleted(event: EditUserCompletedEvent) {
        // Only handle results for the values sent from this screen
        if (valuesSent != null && valuesSent!!.keys.containsAll(event.formValues?.keys?.toList()
                        ?: emptyList())) {

            // The success flag is passed on so the view can update its progress state to fit the
            // result.
            view.hideRegisterProgressbar(event.isSuccessful())
            if (event.isSuccessful()) {
                view.closeScreenAfterSuccess()
            } else {
                view.displayRegisterError(event.error()!!)
            }
        }
    }
}
