/*
 * Decides whether to prompt the member for a missing profile field and, when the prompt is needed,
 * hands the profiling form to a callback. checkDisplay records the field and callback, subscribes
 * to loginDatasource and requests the profiling form. The result arrives in
 * onGetProfilingFormCompleted, which checks that field's display condition against the member's
 * current answers. When the field is not needed, CURRENT_APP_TO_CHECK is stored under a per-field
 * preference key, which blocks later checks. Only one field and callback are held at a time, so a
 * second checkDisplay before the event arrives replaces them.
 */
package com.jaldevan.balthazar.android.core.counter

import android.content.SharedPreferences

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.events.GetProfilingFormCompletedEvent
import com.jaldevan.balthazar.android.core.model.form.Form
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class MemberFieldNotSetDialogManager(private val loginDatasource: ILoginDatasource, private val sharedPreferences: SharedPreferences) {

    private val PREF_SCHOOL_INSTITUT_DIALOG_LAST_VERSION_CHECKED = "SCHOOL_INSTITUT_DIALOG_LAST_VERSION_CHECKED"
    private val PREF_SEEK_SCHOOL_DIALOG_LAST_VERSION_CHECKED = "SEEK_SCHOOL_DIALOG_LAST_VERSION_CHECKED"
    private val CURRENT_APP_TO_CHECK = "5.6.5"

    private var memberFieldName: String? = null
    private var callbackFunction: ((Form) -> Unit)? = null
    private var profilingForm: Form? = null

    /**
     * Returns true only when a form request was started. That happens when getValueForField
     * returns null and the field's preference does not already hold CURRENT_APP_TO_CHECK. The
     * callback, if it runs, runs later from the event handler.
     */
    fun checkDisplay(memberFieldName: String, callbackFunction: (Form) -> Unit): Boolean {

        this.callbackFunction = callbackFunction
        this.memberFieldName = memberFieldName

        if (UserProfileUtils.getValueForField(loginDatasource, memberFieldName) == null) {
            if (!isVersionAlreadyChecked()) {
                loginDatasource.register(this)
                loginDatasource.getProfilingForm(false, null)
                return true
            }
        }

        return false
    }

    /**
     * "seekSchool" maps to the "seekSchoolStep" step, and every other name falls back to
     * "schoolInstitutStep". getPrefVersionCheckedKey below splits names the same way, with null
     * also taking the fallback.
     */
    private fun getProfilingStep(memberFieldName: String) : String {
        if ("seekSchool" == memberFieldName) {
            return "seekSchoolStep"
        }
        return "schoolInstitutStep"
    }

    private fun getPrefVersionCheckedKey(memberFieldName: String?) : String {
        if ("seekSchool" == memberFieldName) {
            return PREF_SEEK_SCHOOL_DIALOG_LAST_VERSION_CHECKED
        }
        return PREF_SCHOOL_INSTITUT_DIALOG_LAST_VERSION_CHECKED
    }

    @Subscribe
    fun onGetProfilingFormCompleted(event: GetProfilingFormCompletedEvent) {

        // Check result only once
        loginDatasource.unregister(this)

        // Unregistering comes before any check, so a failed result still ends the subscription and
        // later form events are ignored.
        if (!event.isSuccessful() || memberFieldName == null) {
            return
        }

        profilingForm = event.form()

        // We check only if at least one field is not set in member, and if the dialog has never been displayed for current version of app
        if (profilingForm != null) {

            var isNeeded = false

            val stepToCheck = getProfilingStep(memberFieldName!!)

            // Specific cases
            // Profiling form have all conditions,
            // So find the step and field to validate conditions with form values from previously set answers
            val step = profilingForm!!.stepList().findLast { stepToCheck == it.name() }

            if (step != null) {

                // When several steps or fields share a name, findLast picks the last one. A field
                // with no display condition always counts as needed; otherwise its condition is
                // validated against the answers from buildFormValues.
                var fieldNotSet: FormField? = step.fieldList().findLast { memberFieldName == it.name() }

                if (fieldNotSet != null) {

                    if (fieldNotSet.displayCondition() == null || FormUtils.validateCondition(buildFormValues(), fieldNotSet.displayCondition()!!)) {
                        Timber.d("$memberFieldName needed for this profiling")
                        // The event's media list is attached to the form before the callback
                        // receives it.
                        profilingForm!!.mediaWithFileList = event.mediaList()
                        callbackFunction?.invoke(profilingForm!!)
                        isNeeded = true
                    }

                }

            }

            // Not needed, so skip this displaying all time for this app version
            if (!isNeeded) {
                // Written with commit, so the marker is persisted before the method returns. A
                // null form or a needed field stores nothing, so the next checkDisplay requests
                // the form again.
                Timber.d("$memberFieldName not needed for this profiling")
                sharedPreferences.edit().putString(getPrefVersionCheckedKey(memberFieldName), CURRENT_APP_TO_CHECK).commit()
            }

        }

    }

    /**
     * Maps each field name to its memberValue across every step and skips fields without one. If a
     * name repeats, the later step's value wins. Requires profilingForm to be non-null.
     */
    private fun buildFormValues(): Map<String, FormFieldValue<Any>> {
        val values = HashMap<String, FormFieldValue<Any>>()
        for (step in profilingForm!!.stepList()) {

            step.fieldList()?.let {
                for (field in it) {
                    val memberValue: FormFieldValue<Any>? = field.memberValue()
                    if (memberValue != null) {
                        values[field.name()] = memberValue
                    }
                }
            }

        }
        return values
    }

    private fun isVersionAlreadyChecked(): Boolean {
        // A missing preference reads as "", which never equals the marker, so the first check for
        // a field always proceeds.
        return CURRENT_APP_TO_CHECK.equals(sharedPreferences.getString(getPrefVersionCheckedKey(memberFieldName), ""))
    }

    /**
     * Clears the stored marker for one field so that checkDisplay can start a request again. This
     * uses apply, unlike the commit used when the marker is stored.
     */
    fun debugRemoveVersionAlreadyCheckedSchoolInstitute() {
        sharedPreferences.edit().remove(getPrefVersionCheckedKey("schoolInstitut")).apply()
    }

    fun debugRemoveVersionAlreadyCheckedSeekSchool() {
        sharedPreferences.edit().remove(getPrefVersionCheckedKey("seekSchool")).apply()
    }

}
