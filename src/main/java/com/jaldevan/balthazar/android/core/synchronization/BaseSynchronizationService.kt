/*
 * Runs a set of synchronization steps and reports the outcome to one ISynchronizationCallback. A
 * subclass fills stepList and calls start(), which starts every step. Each step reports back
 * through the SynchronizationStepListener methods. Once no step is uncompleted, the subclass saves
 * the results and ends the run with onSynchronizationCompleted or onSynchronizationFailed.
 * synchronizationInProgress and currentSynchroType together mark the service as busy, and the stop
 * methods drop the step list so that a new run can begin.
 */
package com.jaldevan.balthazar.android.core.synchronization

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.steps.BaseMediaSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.BaseSynchronizationStep
import timber.log.Timber

abstract class BaseSynchronizationService : SynchronizationStepListener {
    protected var synchronizationCallback: ISynchronizationCallback? = null
    protected var stepList: MutableList<BaseSynchronizationStep>? = null
    protected var remaningStepsCount: Int = 0
    protected var synchronizationInProgress: Boolean = false
    protected var stepSavingFailed: Boolean = false
    protected var currentSynchroType: SynchronizationType? = null


    protected fun log(message: String) {
        if (VERBOSE) {
            Timber.i("${this.javaClass.simpleName}-> $message")
        }
    }

    open fun start() {
        stepSavingFailed = false
        // With a null or empty list the run ends at once through onSynchronizationCompleted, so
        // the callback is still told and currentSynchroType is cleared.
        remaningStepsCount = stepList?.size ?: 0

        if (remaningStepsCount > 0) {
            log("start synchronization for $remaningStepsCount steps...")
            //Start steps
            synchronizationInProgress = true
            stepList?.forEach {
                it.startStep()
            }
        } else {
            onSynchronizationCompleted()
        }
    }

    override fun onSynchronizationStepProgressChanged(stepProgressPercent: Int) {
    }

    override fun onSynchronizationStepCompleted() {
        if (stepList != null) {
            // Recounted from each step's stepCompleted flag instead of decremented, so a step that
            // reports completion twice is not counted twice.
            remaningStepsCount = stepsNotCompletedCount
            // This equals (n - r) * 100 / (n + 1) for n steps and r remaining, so it stays below
            // 100 while results are still being saved. With n = 4 and r = 1 it gives 3 * 100 / 5 =
            // 60, and the last step gives 80.
            val globalProgressPercent: Int = ((stepList!!.size + 1) - (remaningStepsCount + 1)) * 100 / (stepList!!.size + 1)
            synchronizationCallback?.onSynchronizationProgressChanged(globalProgressPercent)

            checkIfLastStep()
        }
    }

    private fun checkIfLastStep() {
        if (remaningStepsCount == 0) {
            asyncSaveStepsResult()
        }
    }

    private val stepsNotCompletedCount: Int
        get() {

            return stepList?.filter { !it.stepCompleted }?.count()
                    ?: 0
        }

    /**
     * Unlike onSynchronizationFailed, this keeps the callback. Like it, this leaves
     * currentSynchroType set, so inSynchronizationInProgress still returns true afterwards.
     */
    override fun onSynchronizationStepFailed(error: Error?) {
        synchronizationInProgress = false
        log("onSynchronizationStepFailed : $error")
        synchronizationCallback?.onSynchronizationFailed(error)
    }

    protected fun onSynchronizationCompleted() {
        synchronizationInProgress = false
        log("onSynchronizationCompleted")
        // The callback is told before it is cleared and before the subclass hook runs.
        synchronizationCallback?.onSynchronizationCompleted()
        synchronizationCallback = null
        afterSynchronizationCompleted()
        stepList?.clear()
        // The type is cleared only here, which is what lets startDynamicSynchronization accept a
        // new request.
        currentSynchroType = null
    }

    protected fun onSynchronizationFailed(error: Error?) {
        synchronizationInProgress = false
        log("onSynchronizationFailed")
        synchronizationCallback?.onSynchronizationFailed(error)
        synchronizationCallback = null

    }

    abstract fun afterSynchronizationCompleted()

    abstract fun asyncSaveStepsResult()

    abstract fun saveLastSynchronizationDate()

    abstract fun invalidateLastSynchronization()

    abstract fun isSynchronizationNeeded(): Boolean

    open fun stopCurrentSynchronizationBeforeNewSynchronization(): Boolean {
        // Returns true when a lone background media step was stopped or a non-empty step list was
        // dropped, and errors while stopping are only logged. A successful media stop has already
        // nulled stepList, so the second branch is then skipped.
        var result = stopCurrentMediasBackgroundSynchronization()

        if ((stepList?.size ?: 0) > 0) {
            try {
                Timber.w("stop current synchronization for steps %s", stepList?.size)
                resetSteps()
            } catch (e: Exception) {
                Timber.e("Error stopping running synchronization")
            }
            result = true
        }
        return result
    }

    protected fun resetSteps() {
        stepList = null
        synchronizationInProgress = false
        remaningStepsCount = 0
    }

    fun stopCurrentMediasBackgroundSynchronization(): Boolean {
        var result = false
        // Only a run of exactly one step is checked, and it is stopped only if it is a background
        // BaseMediaSynchronizationStep.
        if ((stepList?.size ?: 0) == 1) {
            for (step in stepList!!) {
                try {
                    if (step is BaseMediaSynchronizationStep && step.isBackgroundSync()) {
                        Timber.w("stop current background media synchronization")
                        step.forceStopStep()
                        resetSteps()
                        result = true
                        break
                    }
                } catch (e: Exception) {
                    Timber.e("Error stopping background media synchronization")
                }

            }
        }
        return result
    }

    fun inSynchronizationInProgress(): Boolean {
        return synchronizationInProgress || currentSynchroType != null
    }

    companion object {
        /**
         * Mutable at runtime, and when it is false log() writes nothing.
         */
        var VERBOSE = true
    }

}
