package com.jaldevan.balthazar.android.core.synchronization.steps

/**
 * One step of a synchronization run. Steps are started one after the other; once all of them
 * completed, each one saves what it fetched.
 */
interface ISynchronizationStep {

    fun startStep()

    fun saveStep()
}
