/*
 * Collects device-level data, namely the saved AppsFlyer install data and the advertising id. It
 * pushes through ILoginDatasource.updateMemberFields only the pieces the member profile lacks, or
 * all of them when ignoreProfileValues is true. Dependencies come from DatasourceFactory using the
 * application context. The isChecking flag stops a second call on this instance from starting
 * while one is still running.
 */
package com.jaldevan.balthazar.android.core.analytics

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.ads.AdsManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils

import timber.log.Timber

class DeviceDataManager(context: Context) {

    private var appContext = context.applicationContext

    private val loginDatasource: ILoginDatasource = DatasourceFactory.loginDatasource(appContext)

    private val adsManager: AdsManager = DatasourceFactory.adsManager(appContext)

    private val sharedPreferencesUtils = SharedPreferencesUtils.getInstance(appContext)

    /**
     * Set for the whole body of sendMissingDeviceData and cleared after the catch block, so an
     * exception cannot leave it stuck at true.
     */
    private var isChecking = false

    fun sendMissingDeviceData(ignoreProfileValues: Boolean) {

        if (isChecking) {
            return
        }

        isChecking = true

        try {

            // Build costumerProfile object only with data not already in the profile
            val costumerProfile = mutableMapOf<String, Any?>()

            // AppsFlyer
            if (ignoreProfileValues || UserProfileUtils.getValueForField(loginDatasource, "appsFlyerMediaSource") == null) {

                // The install data is added only when ignoreProfileValues is true or the profile
                // has no appsFlyerMediaSource. The stored JSON is parsed back into a map with
                // Gson, which reads JSON numbers as Double.
                val appsFlyerData = sharedPreferencesUtils.getAppsflyerInstallData()
                if (!TextUtils.isEmpty(appsFlyerData)) {
                    costumerProfile["appsFlyerData"] = Gson().fromJson<Map<String, Any>>(appsFlyerData, Map::class.java)
                }

            }

            // Ads identifier
            val advertisingId = adsManager.advertisingId
            if (!TextUtils.isEmpty(advertisingId)) {
                val advertisingIdAlreadySet = UserProfileUtils.getValueIdForField(loginDatasource, "gaid")
                // The id is sent when forced, when the profile has no gaid, or when the stored
                // gaid is a different String. For example, stored "abc" with device "xyz" sends
                // "xyz", while equal values send nothing.
                if (ignoreProfileValues || advertisingIdAlreadySet == null || (advertisingIdAlreadySet is String && advertisingIdAlreadySet != advertisingId)) {
                    costumerProfile["gaid"] = advertisingId
                }
            }

            // No request is made when neither piece qualified.
            if (!costumerProfile.isNullOrEmpty()) {
                Timber.d("Sending to /memberProfile updated device data : $costumerProfile")
                loginDatasource.updateMemberFields(costumerProfile)
            }

        } catch (e: Exception) {
            Timber.e("")
        }

        isChecking = false

    }

}
