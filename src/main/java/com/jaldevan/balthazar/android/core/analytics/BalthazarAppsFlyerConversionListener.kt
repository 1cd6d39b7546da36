/*
 * Receives AppsFlyer attribution callbacks and saves the install conversion data. Only
 * onConversionDataSuccess acts: it stores the data as a JSON string through
 * SharedPreferencesUtils.saveAppsFlyerInstallData. DeviceDataManager later reads that string back
 * and sends it to the member profile.
 */
package com.jaldevan.balthazar.android.core.analytics

import android.content.Context

import com.appsflyer.AppsFlyerConversionListener
import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils

import timber.log.Timber

class BalthazarAppsFlyerConversionListener(private val context: Context): AppsFlyerConversionListener {

    companion object {
        const val APPSFLYER_STATUS_KEY = "af_status"
        const val APPSFLYER_STATUS_ORGANIC = "Organic"
        const val APPSFLYER_STATUS_NON_ORGANIC = "Non-organic"
        const val APPSFLYER_MEDIA_SOURCE_KEY = "media_source"
        const val APPSFLYER_CAMPAIGN_KEY = "campaign"
    }

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        saveConversionData(conversionData)
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        // Not used
    }

    override fun onConversionDataFail(data: String?) {
        // Not used
    }

    override fun onAttributionFailure(data: String?) {
        // Not used
    }

    private fun saveConversionData(conversionData: Map<String, Any>?) {
        try {

            // A null or empty map returns early and leaves any previously saved data untouched.
            if  (conversionData.isNullOrEmpty()) {
                return
            }

            // Replace String boolean with real booleans values
            val properties = HashMap<String, Any?>()
            for (entry in conversionData) {

                val key = entry.key
                val value = entry.value

                // Matching is case-insensitive and applies only to String values. For example,
                // {"is_first_launch": "True", "af_status": "Organic"} is stored as
                // {"is_first_launch": true, "af_status": "Organic"}. Numbers, nulls and other
                // strings pass through unchanged.
                if (value is String && "true".equals(value.toString(), ignoreCase = true)) {
                    properties[key] = true
                } else if (value is String && "false".equals(value.toString(), ignoreCase = true)) {
                    properties[key] = false
                } else {
                    properties[key] = entry.value
                }

            }

            // Transforms data to String in raw format
            val conversionDataInString = Gson().toJson(properties)

            SharedPreferencesUtils.getInstance(context.applicationContext).saveAppsFlyerInstallData(conversionDataInString)

        } catch (e: Exception) {
            Timber.e("Impossible to save AppsFlyer install data")
        }
    }

}
