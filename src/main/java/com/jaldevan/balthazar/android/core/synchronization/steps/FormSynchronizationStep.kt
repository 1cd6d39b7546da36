/*
 * Sends pending forms through FormUtils.tryToSynchronizeForms, whose callback holds this step
 * weakly. The callback maps success to dispatchStepCompleted and any form error to
 * dispatchStepFailed. This class overrides dispatchStepFailed to log and complete, so a form error
 * ends the step as completed. Storage is updated while forms are synchronized, leaving saveStep
 * empty.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.FormUtils
import java.lang.ref.WeakReference
import timber.log.Timber
import com.jaldevan.balthazar.android.core.model.error.Error

internal class FormSynchronizationStep(
        listener: SynchronizationStepListener?,
        private val networkManager: NetworkManager,
        private val dynamicContentManager: IDynamicContentManager)
    : BaseSynchronizationStep(listener), ISynchronizationStep {

    override fun startStep() {
        FormUtils.tryToSynchronizeForms(dynamicContentManager, networkManager, FormSynchronizationCallback(this))
    }

    override fun saveStep() {
        //Saving is already done with contentManager along the way to keep track
    }

    override fun dispatchStepFailed(error: Error?) {
        //An error here must not break a full sync, so the step is reported as completed
        Timber.e("Error syncing pending sponsor leads. Continue synchronization nevertheless...")
        // This goes through the parent's completion path, not its failure path. Every call to
        // dispatchStepFailed ends here, including the null error passed by
        // FormSynchronizationCallback.
        super.dispatchStepCompleted()
    }

    private class FormSynchronizationCallback(caller: FormSynchronizationStep) : FormUtils.FormSynchronizationCallback {

        private val callerWeak: WeakReference<FormSynchronizationStep> = WeakReference(caller)

        override fun onSuccess() {
            val caller = callerWeak.get()
            caller?.dispatchStepCompleted()
        }

        override fun onError(formInError: FormToSynchronize?) {
            val caller = callerWeak.get()
            caller?.dispatchStepFailed(null)
        }
    }
}
