/*
 * Sends fixed-name AppsFlyer events for install, registration, profiling and subscription
 * milestones. The four "IfFirstTime" methods check flags kept by TrackSignupAndProfilingHelper, so
 * each of those events goes out once per that helper's stored state. trackFirstOpen and
 * trackSubscriptionFinished send on every call. All sends pass through trackEvent, which logs any
 * exception and does not rethrow it.
 */
package com.jaldevan.balthazar.android.core.analytics

import android.content.Context

import com.appsflyer.AppsFlyerLib
import com.jaldevan.balthazar.android.core.counter.TrackSignupAndProfilingHelper

import timber.log.Timber

class AppsFlyerEventsTracker(context: Context) {

    companion object {
        private const val EVENT_FIRST_OPEN = "first_open"
        private const val EVENT_SUBSCRIPTION_FINISHED = "subscription_finished"
        private const val EVENT_FIRST_REGISTRATION_START = "first_registration_start"
        private const val EVENT_FIRST_PROFILING_START = "first_profiling_start"
        private const val EVENT_PROFILING_FINISHED = "profiling_finished"
        private const val EVENT_REGISTRATION_FINISHED = "registration_finished"
    }

    /**
     * Only the application context is kept, so the tracker does not hold on to the Context it was
     * built with.
     */
    private var appContext = context.applicationContext
    private var trackerHelper = TrackSignupAndProfilingHelper(appContext)

    fun trackFirstOpen() {
        trackEvent(EVENT_FIRST_OPEN)
    }

    fun trackRegistrationStartIfFirstTime() {
        // The flag is read before sending and set after trackEvent returns. The three methods
        // below follow the same check, send, mark order.
        if (!trackerHelper.isFirstSignupStartSent) {
            trackEvent(EVENT_FIRST_REGISTRATION_START)
            trackerHelper.setFirstSignupStartSent()
        }
    }

    fun trackRegistrationFinishedIfFirstTime() {
        if (!trackerHelper.isFirstSignupFinishedSent) {
            trackEvent(EVENT_REGISTRATION_FINISHED)
            trackerHelper.setFirstSignupFinishedSent()
        }
    }

    fun trackProfilingStartIfFirstTime() {
        if (!trackerHelper.isFirstProfilingStartSent) {
            trackEvent(EVENT_FIRST_PROFILING_START)
            trackerHelper.setFirstProfilingStartSent()
        }
    }

    fun trackProfilingFinishedIfFirstTime() {
        if (!trackerHelper.isFirstProfilingFinishedSent) {
            trackEvent(EVENT_PROFILING_FINISHED)
            trackerHelper.setFirstProfilingFinishedSent()
        }
    }

    fun trackSubscriptionFinished() {
        trackEvent(EVENT_SUBSCRIPTION_FINISHED)
    }

    /**
     * Events are logged with a null value map, so only the event name is sent.
     */
    private fun trackEvent(eventName: String) {
        try {
            AppsFlyerLib.getInstance().logEvent(appContext, eventName, null)
            Timber.i("AppsFlyer event sent $eventName")
        } catch (e: Exception) {
            Timber.e("Error tracking AppsFlyer event $eventName")
        }
    }

}
