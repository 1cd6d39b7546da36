/*
 * Reports the signed-in member to Amplitude. The constructor configures the shared Amplitude
 * instance and logs an "app_start" event. setUser either resets the identity on sign-out, or sets
 * the member id and copies profile answers into user properties. Every call goes through
 * Amplitude.getInstance(), so this class keeps no state of its own and shares its configuration
 * with any other code that uses that instance.
 */
package com.jaldevan.balthazar.android.core.analytics

import android.content.Context

import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.model.user.User
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils

class AmplitudeAnalyticsTracker(context: Context): IAnalyticsTracker
{

    // Session event tracking is switched on before initialize is called, and COPPA control is
    // enabled before the first event, "app_start", is logged.
    init {
        Amplitude.getInstance().trackSessionEvents(true)
        Amplitude.getInstance().initialize(context, context.resources.getString(R.string.amplitude_api_key))
        Amplitude.getInstance().enableCoppaControl()
        Amplitude.getInstance().logEvent("app_start")
    }

    override fun setUser(user: User?) {

        // On sign-out the user properties, the user id and the device id are all reset, so later
        // events are not tied to the previous member.
        if (user == null) {
            Amplitude.getInstance().clearUserProperties()
            Amplitude.getInstance().userId = null
            Amplitude.getInstance().regenerateDeviceId()
        } else {
            Amplitude.getInstance().userId = user.memberId()
            // Properties are cleared before the new Identify is sent, so answers from an earlier
            // profile that this profile lacks don't remain.
            Amplitude.getInstance().clearUserProperties()

            val identify = Identify()
            if (user.userProfile()?.profileItemList() != null) {

                for (field in user.userProfile()!!.profileItemList()!!) {

                    val value = field.value()
                    val name = field.name()

                    // Ignore blacklisted fields
                    if (FormUtils.BLACKLISTED_FIELDS_FOR_SERVICES.contains(name)) {
                        continue
                    }

                    // Only String and List values become properties, and any other value type is
                    // skipped. Lists are joined by UserProfileUtils with ", " and are sent only
                    // when both the name and the joined text are non-empty.
                    when (value) {
                        is String -> {
                            identify.set(field.name(), field.value() as String)
                        }
                        is List<*> -> {
                            val listValue = UserProfileUtils.getStringValueForList(null, value, ", ")
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(listValue)) {
                                identify.set(name, listValue)
                            }
                        }
                        else -> {

                        }
                    }
                }

            }

            Amplitude.getInstance().identify(identify)

        }

    }

    override fun sendAction(action: AnalyticsAction, params: Map<String, String>?) {
        return
    }

    override fun sendPage(page: AnalyticsPage, vararg pageNameParams: String) {
        return
    }

}
