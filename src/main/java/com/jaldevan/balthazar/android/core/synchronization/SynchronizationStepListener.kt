package com.jaldevan.balthazar.android.core.synchronization

import com.jaldevan.balthazar.android.core.model.error.Error

/**
 * Receives progress, completion and failure notifications from a single synchronization step.
 */
interface SynchronizationStepListener {

    /**
     * Called to notify step progression changes.
     *
     * @param stepProgressPercent current step progression in percent (between 0 and 100)
     */
    fun onSynchronizationStepProgressChanged(stepProgressPercent: Int)

    fun onSynchronizationStepCompleted()

    /**
     * The error may be null when no detail is available.
     */
    fun onSynchronizationStepFailed(error: Error?)

}
