/*
 * Gates hidden debug options behind a swipe gesture and keeps debug overrides in a private
 * preferences file. initUnlockableForView attaches a touch listener that records each swipe
 * direction in a list. After every swipe the list is compared with a fixed
 * up-up-down-down-left-right-left-right pattern, and a match writes the unlock flag that
 * isDebugModeAllowed later reads. setupAfterTouchDuration is a separate long-hold trigger that
 * runs a caller callback, and the remaining getters and setters read and write single override
 * values through one lazily created SharedPreferences instance.
 */
package com.jaldevan.balthazar.android.ui.debug

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager.COMMAND.*
import java.util.concurrent.TimeUnit
import timber.log.Timber

class DebugModeManager(private val context: Context) {

    /**
     * In-memory copies of two preference flags, where null means not yet read; the first getter
     * call loads the stored value, and it is reused until the matching setter replaces it.
     */
    private var isCoachingMultiplierEnabled: Boolean? = null
    private var isDebugSendAppsEventsEnabled: Boolean? = null
    /**
     * Swipes recorded since the last initUnlockableForView call, oldest first; it is never
     * trimmed, so it grows by one entry per swipe.
     */
    private var sequence: MutableList<COMMAND>? = null
    private var sharedPreferences: SharedPreferences? = null

    /**
     * # KONAMI CODE #
     * Up Up Down Down Left Right Left Right
     */
    enum class COMMAND {
        UP, DOWN, LEFT, RIGHT
    }



    /**
     * Resets the recorded swipes and replaces any touch listener on the view, because a View holds
     * only one OnTouchListener; a later setupAfterTouchDuration on the same view would remove this
     * gesture detection. With mustMatchExactSequence the whole history must equal the pattern,
     * otherwise the pattern may appear anywhere inside it.
     */
    fun initUnlockableForView(view: View, mustMatchExactSequence: Boolean) {
        sequence = mutableListOf()
        val context = view.context

        view.setOnTouchListener(object : OnSwipeTouchListener(context) {

            override fun onSwipeRight() {
                Timber.d("RIGHT SWIPE")
                sequence?.add(RIGHT)
                checkSequence(view, mustMatchExactSequence)
            }

            override fun onSwipeLeft() {
                Timber.d("LEFT SWIPE")
                sequence?.add(LEFT)
                checkSequence(view, mustMatchExactSequence)
            }

            override fun onSwipeUp() {
                Timber.d("UP SWIPE")
                sequence?.add(UP)
                checkSequence(view, mustMatchExactSequence)
            }

            override fun onSwipeDown() {
                Timber.d("DOWN SWIPE")
                sequence?.add(DOWN)
                checkSequence(view, mustMatchExactSequence)
            }

        })
    }

    private fun checkSequence(view: View, mustMatchExactSequence: Boolean) {
        val sequenceMatched = if (mustMatchExactSequence) {
            // The whole history is compared, so eight correct swipes match, but one stray swipe
            // first, for example a LEFT, gives nine entries that can never equal the eight-entry
            // pattern until the list is reset.
            KONAMI_CODE_SEQUENCE == sequence
        } else {
            // Enum names are joined with commas, so LEFT,UP,UP,DOWN,DOWN,LEFT,RIGHT,LEFT,RIGHT
            // contains the pattern and matches; since the history is not cleared, every later
            // swipe still contains it and repeats the unlock steps.
            TextUtils.join(",", sequence ?: emptyList<String>())
                .contains(TextUtils.join(",", KONAMI_CODE_SEQUENCE))
        }

        if (sequenceMatched) {
            Timber.w("Konami code UNLOCKED")
            // The flag is written through the manager's own context, while the toast uses the
            // view's context; the view is then rotated 180 degrees.
            val config = getSharedPreferencesInternal(context)
            config?.edit()?.putBoolean(PREF_DEBUG_MODE_ALLOWED, true)?.apply()

            Toast.makeText(view.context, "CONGRATS !!", Toast.LENGTH_LONG).show()
            view.rotation = 180f
        }
    }

    /**
     * The press time is taken on ACTION_DOWN, and on ACTION_UP the callback runs only if the hold
     * exceeds MIN_LONG_PRESS_ON_VIEW_FOR_KONAMI_CODE whole seconds; a null view gets no listener.
     */
    fun setupAfterTouchDuration(view: View?, onLongTouchedCallBack: () -> Unit) {
        if (view != null) {
            view.setOnTouchListener(object : View.OnTouchListener {
                var touchStart: Long = 0
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    try {
                        if (event?.action == MotionEvent.ACTION_DOWN) {
                            touchStart = System.currentTimeMillis()
                            return true
                        } else if (event?.action == MotionEvent.ACTION_UP) {
                            val timeDiff = System.currentTimeMillis() - this.touchStart
                            // toSeconds truncates, so 9,999 ms gives 9 and does not trigger, while
                            // 10,000 ms gives 10 and does.
                            val delayInSec = TimeUnit.MILLISECONDS.toSeconds(timeDiff)
                            if (delayInSec > MIN_LONG_PRESS_ON_VIEW_FOR_KONAMI_CODE) {
                                Timber.d("View ready for KONAMI CODE")
                                onLongTouchedCallBack()
                            }
                            return true
                        }
                    } catch (e: Exception) {
                        //pass
                    }
                    // Reached for other actions such as ACTION_MOVE, or when handling throws,
                    // which leaves the event unconsumed.
                    return false
                }
            })
        }
    }

    /**
     * Check if user unlocked this mode with konami code
     */
    fun isDebugModeAllowed(): Boolean {
        // isFullDebuggingAllowed returns false, so this depends only on the flag stored by a swipe
        // match; missing preferences count as not allowed.
        return isFullDebuggingAllowed() || getSharedPreferencesInternal(context)
                ?.getBoolean(PREF_DEBUG_MODE_ALLOWED, false) ?: false
    }

    /**
     * Check if user allowed coaching options multiplying coaching time.
     */
    fun isDebugCoachingOptionsMultiplierEnabled(): Boolean {
        if (isCoachingMultiplierEnabled == null) {
            isCoachingMultiplierEnabled = getSharedPreferencesInternal(context)
                ?.getBoolean(PREF_DEBUG_COACHING_MULTIPLIER, false) ?: false
        }
        return isCoachingMultiplierEnabled ?: false
    }

    /**
     * Toggle debug coaching option multiplier
     */
    fun setDebugCoachingOptionsMultiplierEnabled(enabled: Boolean) {
        getSharedPreferencesInternal(context)?.edit()
            ?.putBoolean(PREF_DEBUG_COACHING_MULTIPLIER, enabled)?.apply()
        // Keeps the cache in step with the write, so the getter returns the new value without
        // rereading preferences.
        isCoachingMultiplierEnabled = enabled
    }

    /**
     * Check if app can send apps events
     */
    fun isDebugSendAppsEventEnabled() : Boolean {
        if (isDebugSendAppsEventsEnabled == null) {
            isDebugSendAppsEventsEnabled = getSharedPreferencesInternal(context)
                ?.getBoolean(PREF_DEBUG_SYNC_APPS_EVENTS, false) ?: false
        }
        return isDebugSendAppsEventsEnabled ?: false
    }

    /**
     * Toggle debug Mode for sending Apps Events
     */
    fun setDebugSendAppsEventEnabled(enabled : Boolean) {
        getSharedPreferencesInternal(context)?.edit()
                ?.putBoolean(PREF_DEBUG_SYNC_APPS_EVENTS, enabled)?.apply()
        isDebugSendAppsEventsEnabled = enabled
    }

    /**
     * Debug override for the actual adaptive enabled value provided by login endpoint
     */
    fun isDebugAdaptiveEnabled() : Boolean {
        // Both sources are read on every call and either one being true enables the feature, so
        // the stored override can force it on but not off; a profile value that is not a Boolean
        // counts as false.
        return getSharedPreferencesInternal(context)?.getBoolean(PREF_DEBUG_ADAPTIVE, false) == true ||
                UserProfileUtils.getValueForField(DatasourceFactory.loginDatasource(context), "adaptiveEnabled") as? Boolean == true
    }

    /**
     * Toggle debug override of adaptive enabled
     */
    fun setDebugAdaptiveEnabled(enabled: Boolean) {
        val config = getSharedPreferencesInternal(context)
        config?.edit()?.putBoolean(PREF_DEBUG_ADAPTIVE, enabled)?.apply()
    }

    /**
     * APIs environnement & fenteno override
     */

    fun getAdamEnvironmentUrl(): String {
        var url = context.getString(R.string.adam_base_url)

        val preferences = getSharedPreferencesInternal(context)
        // A stored override wins over the resource default; with nothing stored, getString returns
        // the default that was passed in.
        url = preferences?.getString(PREF_DEBUG_BASE_URL, url) ?: url

        return url
    }

    fun setAdamEnvinronmentUrl(forcedEnvUrl: String) {
        val config = getSharedPreferencesInternal(context)
        config?.edit()?.putString(PREF_DEBUG_BASE_URL, forcedEnvUrl)?.apply()
    }

    fun getFentenoKey(): String {
        // The staging flag counts only while debug mode is allowed, and then an empty string is
        // returned in place of the resource key.
        if (isDebugModeAllowed()) {
            getSharedPreferencesInternal(context)?.let { sharedPrefs ->
                if (sharedPrefs.getBoolean(PREF_DEBUG_FENTENO_STAGING, false)) {
                    return ""
                }
            }
        }

        return context.getString(R.string.fenteno_api_key)
    }

    fun overrideFentenoEnvironnement(forStaging: Boolean) {
        val config = getSharedPreferencesInternal(context)
        config?.edit()?.putBoolean(PREF_DEBUG_FENTENO_STAGING, forStaging)?.apply()
    }

    /**
     * Creates the DEBUG_PREFS handle on first use and returns that same object afterwards, so the
     * context argument matters only on the first call.
     */
    private fun getSharedPreferencesInternal(context: Context): SharedPreferences? {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("DEBUG_PREFS", Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    /**
     * Returning false sends callers down their restricted path: isDebugModeAllowed relies on the
     * swipe flag alone, and DebugOptionsActivity adds only its first fragment.
     */
    fun isFullDebuggingAllowed(): Boolean {
        return false
    }

    companion object {

        @Suppress("PropertyName")
        val ADAM_ENV_URLS = arrayOf(
            "https://staging.api.example/",
            "https://v1.api.example/"
        )

        const val DEBUG_COACHING_TIME_MULTIPLIER_FACTOR = 5

        private const val MIN_LONG_PRESS_ON_VIEW_FOR_KONAMI_CODE = 9

        const val PREF_DEBUG_COACHING_MULTIPLIER = "PREF_DEBUG_COACHING_MULTIPLIER"
        const val PREF_DEBUG_MODE_ALLOWED = "PREF_DEBUG_MODE_ALLOWED"
        const val PREF_DEBUG_SYNC_APPS_EVENTS = "PREF_DEBUG_SYNC_APPS_EVENTS"
        const val PREF_DEBUG_ADAPTIVE = "PREF_DEBUG_ADAPTIVE"

        /* APIs override */
        const val PREF_DEBUG_BASE_URL = "DEBUG_BASE_URL"
        const val PREF_DEBUG_FENTENO_STAGING = "DEBUG_FENTENO_STAGING"


        /**
         * # KONAMI CODE #
         * Up Up Down Down Left Right Left Right
         */
        private val KONAMI_CODE_SEQUENCE = listOf(UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT)

        private var sInstance: DebugModeManager? = null

        /**
         * The instance is built from the application context, so passing an Activity does not keep
         * it alive; later calls return the first instance whatever context they pass.
         */
        fun getInstance(context: Context): DebugModeManager {
            if (sInstance == null) {
                sInstance = DebugModeManager(context.applicationContext)
            }
            return sInstance as DebugModeManager
        }
    }
}
