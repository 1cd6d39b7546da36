/*
 * Base for synchronization steps: forwards progress, completion and failure to an optional
 * listener and offers logging that is active only in verbose mode. With a null listener, every
 * dispatch does nothing except set stepCompleted.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import android.util.Log
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.BaseSynchronizationService
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

abstract class BaseSynchronizationStep(private val listener: SynchronizationStepListener?) : ISynchronizationStep  {
    var stepCompleted = false

    fun dispatchProgressChanged(stepProgressPercent: Int) {
        listener?.onSynchronizationStepProgressChanged(stepProgressPercent)
    }

    /**
     * stepCompleted is set before the listener is told, so code reacting to the callback already
     * sees the step as done.
     */
    open fun dispatchStepCompleted() {
        stepCompleted = true
        listener?.onSynchronizationStepCompleted()
    }

    open fun dispatchStepFailed(error: Error?) {
        // The error itself is not forwarded to the listener
        listener?.onSynchronizationStepFailed(null)
    }

    protected open fun log(tag: String, message: String) {
        if (BaseSynchronizationService.VERBOSE) {
            Log.v("SynchronizationManager", "$tag: $message")
        }
    }

}
