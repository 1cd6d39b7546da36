package com.jaldevan.balthazar.android.core.synchronization

import com.jaldevan.balthazar.android.core.model.error.Error

/**
 * Receives the outcome of a synchronization run; at most one of completion or failure ends it.
 */
interface ISynchronizationCallback {

    /**
     * Call when synchronization completed.
     */
    fun onSynchronizationCompleted()

    /**
     * Call when synchronization progress percentage changed.
     * @param progressPercentage Progress percentage
     */
    fun onSynchronizationProgressChanged(progressPercentage: Int)

    /**
     * Call when synchronization failed.
     * @param error Error
     */
    fun onSynchronizationFailed(error: Error?)
}
