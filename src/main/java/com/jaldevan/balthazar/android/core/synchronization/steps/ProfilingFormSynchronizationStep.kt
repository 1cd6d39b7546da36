/*
 * Refreshes the user profile during synchronization, and when the backend answers 409 because the
 * profile does not match the app, it tries to resubmit profiling values. A successful
 * getUserProfile updates the session profile when the body is non-null and completes the step, and
 * any other error also completes it, so only the 409 path can fail the step. On 409 it first uses
 * a saved form at least 20 seconds old, and otherwise, when no form is saved at all, uses values
 * built from the logged user's profile. If neither applies, it unsets the submitted flag and
 * fails. saveStep stores nothing.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserProfile
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import timber.log.Timber
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ProfilingFormSynchronizationStep (
    listener: SynchronizationStepListener?,
    private val networkManager: NetworkManager,
    private val dynamicContentManager: IDynamicContentManager,
    private val userSessionManager: UserSessionManager,
    private val appId: String?
) : BaseSynchronizationStep(listener), ISynchronizationStep {

    companion object {
        private val LOG_TAG = ProfilingFormSynchronizationStep::class.java.simpleName
        /**
         * Compared against Error.responseCode in onError.
         */
        const val RESPONSE_CODE_PROFILE_NOT_MATCHING_APP = 409
    }

    override fun startStep() {
        log(LOG_TAG, "startStep")
        sendProfilingFirst()
    }

    private fun sendProfilingFirst() {
        networkManager.getUserProfile(object : NetworkCallback<UserProfile?> {
            @Suppress("DEPRECATION")
            override fun onSuccess(response: UserProfile?) {
                Timber.i("Profiling ok, continue synchronization")
                if (response != null) {
                    // A null body still completes the step and leaves the profile unchanged.
                    userSessionManager.updatedUserProfile(response)
                }
                dispatchStepCompleted()
            }

            override fun onError(error: Error?) {
                Timber.w("Error on /profile :  %s", error?.summary())
                if (error != null && RESPONSE_CODE_PROFILE_NOT_MATCHING_APP == error.responseCode) {
                    onLastProfilingNotMatchingAppError()
                } else {
                    // Any error other than 409, including a null error, lets synchronization
                    // continue.
                    dispatchStepCompleted()
                }
            }
        })
    }


    private fun onLastProfilingNotMatchingAppError() {
        val formToSend = dynamicContentManager.getProfilingFormToSend()

        // Needs values, a creation time and an age of at least 20 s, so a form created 25 s ago
        // qualifies and one created 5 s ago does not. A saved but too-recent form goes to the
        // final else, because the profile branch requires formToSend to be null.
        if (formToSend != null
            && formToSend.formValues() != null
            && formToSend.createdAt()?.time != null
            && (System.currentTimeMillis() - formToSend.createdAt()!!.time) >= TimeUnit.SECONDS.toMillis(20)
        ) {
            // we have a previous user filled form saved before synchronization - send it
            Timber.i("Sending profiling values saved before synchronization to /autoUpdateMemberProfile")
            doSubmitProfiling(formToSend.formValues()!!)

        } else if (formToSend == null && userSessionManager.getLoggedUser()?.userProfile() != null) {
            // we have now additionnal information from the backend - send them
            Timber.i("No profiling values saved, use /profile information for /autoUpdateMemberProfile")
            val formValues = extractProfilingFromProfile(
                userSessionManager.getLoggedUser()?.userProfile()
            )
            // The profile must contain an item named "profilingId" for the rebuilt values to be
            // submitted.
            if (formValues.isNotEmpty() && formValues.containsKey("profilingId")) {
                doSubmitProfiling(formValues)
            } else {
                Timber.e("409 received on /profile but No data to send for /autoUpdateMemberProfile - Should display profiling ?")
                // Clears the submitted flag before failing with no error object.
                userSessionManager.unsetProfilingSubmitted()
                dispatchStepFailed(null)
            }

        } else {
            Timber.e("409 received on /profile but No data to send for /autoUpdateMemberProfile - Should display profiling ?")
            userSessionManager.unsetProfilingSubmitted()
            dispatchStepFailed(null)
        }
    }

    /**
     * The step's outcome rests on this request: any success completes it regardless of the body,
     * and an error fails it.
     */
    private fun doSubmitProfiling(formValues: Map<String, Any>) {
        networkManager.autoSubmitProfilingForm(
            formValues,
            object : NetworkCallback<ApiMember?> {
                override fun onSuccess(response: ApiMember?) {
                    dispatchStepCompleted()
                }

                override fun onError(error: Error?) {
                    dispatchStepFailed(error)
                }
            }
        )
    }

    /**
     * Builds a map from item name to valueId, falling back to value when valueId is null. Items
     * with no name, or with both fields null, are skipped, and a later item with a repeated name
     * overwrites an earlier one. For example, the item name "age", valueId "3", value "30" gives
     * age → "3".
     */
    private fun extractProfilingFromProfile(userProfile: UserProfile?): Map<String, Any> {
        val formValues = HashMap<String, Any>()

        userProfile?.profileItemList()?.forEach { profileItem ->
            val key = profileItem.name()

            if (profileItem.valueId() != null && key != null) {
                formValues[key] = profileItem.valueId()!!
            } else if (profileItem.value() != null && key != null) {
                formValues[key] = profileItem.value()!!
            }
        }

        return formValues
    }


    override fun saveStep() {
        // no saving here
    }
}
