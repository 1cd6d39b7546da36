/*
 * Keeps four persistent one-time flags recording whether the first signup start, signup finished,
 * profiling start and profiling finished events have been sent, so each is sent once even across
 * app restarts. Each flag is a boolean in the preferences supplied by SharedPreferencesUtils. It
 * is read through its is… property and set to true by the matching setter, and no code here clears
 * them. The two onUser… methods mark earlier steps as already sent for users who completed them
 * before.
 */
package com.jaldevan.balthazar.android.core.counter

import android.content.Context
import android.content.SharedPreferences

import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils

class TrackSignupAndProfilingHelper(context: Context) {

    private var appContext = context.applicationContext

    /**
     * This can be null. In that case every is… property reads false and every setter does nothing.
     */
    private val sharedPreferences : SharedPreferences? = SharedPreferencesUtils.getSharedPreferences(appContext)

    /**
     * An absent key reads as false, so a fresh install reports nothing as sent.
     */
    val isFirstSignupStartSent : Boolean    get() = sharedPreferences?.getBoolean(PREF_FIRST_SIGNUP_START_SENT, false) ?: false
    fun setFirstSignupStartSent() { sharedPreferences?.edit()?.putBoolean(PREF_FIRST_SIGNUP_START_SENT, true)?.apply() }


    val isFirstSignupFinishedSent : Boolean get() = sharedPreferences?.getBoolean(PREF_FIRST_SIGNUP_FINISHED_SENT, false) ?: false
    fun setFirstSignupFinishedSent() { sharedPreferences?.edit()?.putBoolean(PREF_FIRST_SIGNUP_FINISHED_SENT, true)?.apply() }


    val isFirstProfilingStartSent : Boolean     get() = sharedPreferences?.getBoolean(PREF_FIRST_PROFILING_START_SENT, false) ?: false
    fun setFirstProfilingStartSent() { sharedPreferences?.edit()?.putBoolean(PREF_FIRST_PROFILING_START_SENT, true)?.apply() }


    val isFirstProfilingFinishedSent : Boolean   get() = sharedPreferences?.getBoolean(PREF_FIRST_PROFILING_FINISHED_SENT, false) ?: false
    fun setFirstProfilingFinishedSent() { sharedPreferences?.edit()?.putBoolean(PREF_FIRST_PROFILING_FINISHED_SENT, true)?.apply() }


    /**
     * An existing signup means both signup events count as sent, so neither is reported later.
     */
    fun onUserAlreadySignUp() {
        setFirstSignupStartSent()
        setFirstSignupFinishedSent()
    }

    /**
     * Submitted profiling implies a finished signup, so all four flags are set, not just the
     * profiling pair.
     */
    fun onUserAlreadyWithProfilingSubmitted() {
        setFirstSignupStartSent()
        setFirstSignupFinishedSent()
        setFirstProfilingStartSent()
        setFirstProfilingFinishedSent()
    }

    companion object {
        const val PREF_FIRST_SIGNUP_START_SENT : String             = "PREF_FIRST_SIGNUP_START_SENT"
        const val PREF_FIRST_SIGNUP_FINISHED_SENT : String          = "PREF_FIRST_SIGNUP_FINISHED_SENT"
        const val PREF_FIRST_PROFILING_START_SENT : String          = "PREF_FIRST_PROFILING_START_SENT"
        const val PREF_FIRST_PROFILING_FINISHED_SENT : String       = "PREF_FIRST_PROFILING_FINISHED_SENT"
    }
}
