/*
 * Measures elapsed time by counting 500 ms ticks on the main-thread Handler and reports the
 * running total to an optional listener. startTimer resets the count and starts ticking,
 * pauseTimer and resumeTimer halt and continue without resetting, and stopTimer reports the total
 * and then resets it.
 */
package com.jaldevan.balthazar.android.core.stats

import android.os.Handler
import android.os.Looper
import timber.log.Timber

/**
 * Counts the time spent, notifying its listener on every tick.
 */
class TimeSpentTimer {

    private val intervalInMs = 500L
    /**
     * Holds a sum of tick intervals, not measured clock time: three ticks give 1500.
     */
    private var millisecondsCount = 0f

    private val handler = Handler(Looper.getMainLooper())
    private val timerRunnable = object : Runnable {
        override fun run() {
            try {
                millisecondsCount += intervalInMs
                listener?.onTimeSpentTimerTick(millisecondsCount)
            } finally {
                // Reposting from finally queues the next tick even when the listener throws.
                handler.postDelayed(this, intervalInMs)
            }
        }
    }

    interface TimeSpentTimerListener {
        fun onTimeSpentTimerTick(timeInMs: Float)
        fun onTimeSpentTimerPaused(timeInMs: Float) {}
        fun onTimeSpentTimerStopped(timeInMs: Float)
    }

    var listener: TimeSpentTimerListener? = null

    constructor() {}

    constructor(listener: TimeSpentTimerListener?) {
        this.listener = listener
    }

    /**
     * Start the timer by intializing it
     */
    fun startTimer() {
        try {
            // Removing pending callbacks first stops a repeated start from running two tick
            // chains.
            handler.removeCallbacks(timerRunnable)
            millisecondsCount = 0f
            handler.postDelayed(timerRunnable, intervalInMs)
        } catch (e: Exception) {
            Timber.e("Error starting timer")
        }
    }

    fun resumeTimer() {
        try {
            handler.removeCallbacks(timerRunnable)
            handler.postDelayed(timerRunnable, intervalInMs)
        } catch (e: Exception) {
            Timber.e("Error resuming time")
        }
    }

    fun pauseTimer() {
        listener?.onTimeSpentTimerPaused(millisecondsCount)
        try {
            handler.removeCallbacks(timerRunnable)
        } catch (e: Exception) {
            Timber.e("Error stopping time")
        }
    }

    fun stopTimer() {
        listener?.onTimeSpentTimerStopped(millisecondsCount)
        try {
            handler.removeCallbacks(timerRunnable)
        } catch (e: Exception) {
            Timber.e("Error stopping time")
        }
        millisecondsCount = 0f
    }

    /**
     * Because the listener is cleared after stopTimer, its stopped callback is the last one it
     * receives.
     */
    fun stopTimerAndRemoveListener() {
        stopTimer()
        listener = null
    }


}
