package com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo

import com.google.gson.internal.LinkedTreeMap
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.events.GetProfilingFormCompletedEvent
import com.jaldevan.balthazar.android.core.model.form.Form
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import org.greenrobot.eventbus.Subscribe

/**
 * Tells whether the member profile asks for a profiling step to be filled again ("refreshProfiling"
 * with a step and a mandatory flag), and loads the profiling form of that step for display.
 */
class RefreshProfilingHelper(private val loginDatasource: ILoginDatasource) {

    companion object {
        /**
         * The field is expected as a Gson-parsed JSON object. Any other shape, or a non-string
         * step, gives null.
         */
        fun getRefreshProfilingStep(loginDatasource: ILoginDatasource): String? =
                (UserProfileUtils.getValueForField(loginDatasource, FormUtils.PROFILE_REFRESH_PROFILING_NAME) as? LinkedTreeMap<*, *>)?.get("step") as? String

        /** A step without a boolean mandatory flag is taken as mandatory. */
        fun isRefreshProfilingMandatory(loginDatasource: ILoginDatasource): Boolean =
                ((UserProfileUtils.getValueForField(loginDatasource, FormUtils.PROFILE_REFRESH_PROFILING_NAME) as? LinkedTreeMap<*, *>)?.get("mandatory") as? Boolean) ?: true
    }

    private var callbackFunction: ((Form) -> Unit)? = null

    /**
     * Returns true when a refresh is asked; the form then arrives later through the callback.
     */
    fun checkRefreshProfilingToDisplay(callbackFunction: (Form) -> Unit): Boolean {
        // When no refresh is asked, nothing is registered and the callback is not kept.
        if (!UserProfileUtils.checkMustRefreshProfilingStep(loginDatasource)) {
            return false
        }
        this.callbackFunction = callbackFunction
        // Registered before the request so that the completion event cannot be missed.
        loginDatasource.register(this)
        val step = getRefreshProfilingStep(loginDatasource)
        // "all", in any letter case, asks for every step by passing a null step.
        loginDatasource.getProfilingForm(true, if ("all".equals(step, ignoreCase = true)) null else step)
        return true
    }

    @Subscribe
    fun onGetProfilingFormCompleted(event: GetProfilingFormCompletedEvent) {
        // Unregistered on the first completion, success or not, so one check gives at most one
        // callback.
        loginDatasource.unregister(this)
        val form = event.form()
        // On failure or a null form the callback is dropped without being called.
        if (event.isSuccessful && form != null) {
            form.mediaWithFileList = event.mediaList()
            callbackFunction?.invoke(form)
        }
        callbackFunction = null
    }
}
