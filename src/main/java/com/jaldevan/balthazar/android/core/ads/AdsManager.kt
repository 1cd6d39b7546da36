/*
 * Loads Google Ad Manager custom-format native ads for several placements and keeps the loaded
 * ones in a process-wide singleton. Every load goes through the private loadAd, which checks the
 * ads flag, picks the phone or tablet template, attaches targeting from buildAdRequest and reports
 * through an AdLoaderCallback, an onAdReady lambda, or both. The interstitial and quiz methods
 * store the returned ad in fields and warm Picasso with its Cloudinary image, either before
 * notifying the caller or ahead of the next request. The release methods destroy those ads and
 * clear the fields. Creating the singleton also starts an asynchronous advertising id lookup.
 */
package com.jaldevan.balthazar.android.core.ads

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryCropType
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Built only through getInstance, so one instance holds the stored ads for the whole process.
 */
class AdsManager private constructor(context: Context, private val userSessionManager: UserSessionManager) {

    /**
     * The application context is kept so that the process-lived singleton never holds on to the
     * Activity or other short-lived context that was passed in.
     */
    private val context: Context = context.applicationContext
    /**
     * Shared by every AdLoader built here; asking the SDK for image URLs means the ad images are
     * not downloaded by the SDK, and images are fetched through Cloudinary and Picasso instead.
     */
    private val loaderOptions = NativeAdOptions.Builder()
            .setReturnUrlsForImageAssets(true)
            .build()

    /** Main thread scope, used to fetch the advertising id */
    private var job: CompletableJob = Job()
    /**
     * The launched coroutine resumes on the main thread, so advertisingId is written there.
     */
    private var uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    /************************************************************************************************
     *  INTERSTITIAL ADS
     ***********************************************************************************************/

    var interstitialAd: NativeCustomFormatAd? = null
        /**
         * Set only by the onAdReady lambda of loadInterstitialAd and cleared by
         * releaseInterstitialAd.
         */
        private set
    /**
     * Public counter that this class never reads or changes; callers own its value.
     */
    var interstitialAfterTabClickedDisplayedCount: Int = 0
    /**
     * Filled only on phones, when Picasso delivers the interstitial image, and recycled in
     * releaseInterstitialAd.
     */
    var preloadedInterstitialBitmap: Bitmap? = null
    private var interstitialTarget: Target? = null

    /**
     * On tablets the caller is told as soon as the ad arrives. On phones the image is loaded
     * first, so that the ad is reported only once its bitmap is in memory.
     */
    fun loadInterstitialAd(isTablet: Boolean, callback: AdLoaderCallback?) {
        // invokeCallbackOnAdLoaded is false, so loadAd reports load failures but never success;
        // success is reported from this lambda instead.
        loadAd(AdsType.INTERSTITIAL, isTablet, callback, false) {
            interstitialAd = it
            if (isTablet) {
                // No image is preloaded on tablets.
                callback?.onCustomFormatAdLoaded(interstitialAd)
            } else {
                //Preload interstitial image on phone
                if (interstitialAd != null) {
                    try {
                        // The Cloudinary id read from the ad is sized to the full screen, so the
                        // bitmap matches what a full-screen interstitial draws.
                        val cloudinaryId = AdsUtils.getCloudinaryId(interstitialAd)
                        val url = CloudinaryManager.getInstance(context).getAppInterstitialUrl(cloudinaryId.toString(),
                                CloudinaryFormat.JPG,
                                UIUtils.getScreenWidth(context),
                                UIUtils.getScreenHeight(context))

                        if (!TextUtils.isEmpty(url)) {
                            // Picasso keeps only a weak reference to a Target, so this one is
                            // held in interstitialTarget until either method runs.
                            Picasso.get().load(url).into(object: Target {
                                // A failed image counts as a failed ad for the caller, even though
                                // interstitialAd already holds the ad.
                                override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                                    interstitialTarget = null
                                    callback?.onAdFailedToLoad()
                                }

                                // Inside this Target, it still refers to the ad passed to the
                                // loadAd lambda, because onBitmapLoaded names its own parameters.
                                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                    interstitialTarget = null
                                    preloadedInterstitialBitmap = bitmap
                                    //Callback to notify ad is loaded
                                    callback?.onCustomFormatAdLoaded(it)
                                }

                                // No placeholder is used, because the bitmap is kept rather than
                                // shown in a view.
                                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                                }
                            }.also { interstitialTarget = it })
                        }
                    } catch (e: Exception) {
                        // Exceptions from id lookup, URL building or Picasso are only logged.
                        Timber.e("Error preloading image into Picasso cache")
                    }
                }
            }
        }
    }

    /**
     * Safe to call repeatedly, since each field is checked for null and cleared.
     */
    fun releaseInterstitialAd() {
        interstitialAd?.destroy()
        interstitialAd = null

        try {
            // A bitmap is recycled only once; recycling an already recycled one is skipped.
            preloadedInterstitialBitmap?.let { if (!it.isRecycled) { preloadedInterstitialBitmap?.recycle() } }
        } catch (e: Exception) {
            Timber.e("Error releasing Interstitial Bitmap")
        }
        // Cleared even when recycling threw, so a later load starts with no bitmap.
        preloadedInterstitialBitmap = null
    }

    /************************************************************************************************
     * QUIZ ADS *
     ***********************************************************************************************/

    private var nextQuizBannerAd: NativeCustomFormatAd? = null
    /**
     * Like nextQuizBannerAd, holds an ad loaded ahead of time by a preload call until
     * releaseQuizAds destroys it.
     */
    private var nextQuizInsterstitialAd: NativeCustomFormatAd? = null

    /**
     * Serves the preloaded banner if there is one, otherwise loads a fresh one with the callback,
     * and then optionally starts loading the next banner in the background.
     */
    fun loadQuizBannerAd(adsCallback: AdLoaderCallback?, preloadNextAd: Boolean) {
        val adsType = AdsType.QUIZ_QUESTION_BANNER
        try {
            if (nextQuizBannerAd != null) {
                // The stored ad is handed out without being cleared here, so it stays stored until
                // the next preload replaces it or releaseQuizAds runs.
                adsCallback?.onCustomFormatAdLoaded(nextQuizBannerAd)
            } else {
                loadAd(adsType, adsCallback)
            }
            if (preloadNextAd) {
                preloadNextQuizBannerAd(adsType)
            }
        } catch (e: Exception) {
            log("Error loading Quiz banner Ad")
        }

    }

    /**
     * Always uses the phone template. The callback is null, so only the lambda sees the result,
     * and a failed load leaves the previous nextQuizBannerAd in place.
     */
    private fun preloadNextQuizBannerAd(adsType: AdsType) {
        loadAd(adsType, false, null, true) {
            nextQuizBannerAd = it
            if (nextQuizBannerAd != null) {
                try {
                    // The image is sized to the screen width with SCALE cropping, matching a
                    // list-style banner.
                    val cloudinaryId = AdsUtils.getCloudinaryId(nextQuizBannerAd)
                    val url = CloudinaryManager.getInstance(context).getListUrl(cloudinaryId.toString(),
                            CloudinaryFormat.JPG,
                            UIUtils.getScreenWidth(context),
                            CloudinaryCropType.SCALE)
                    if (!TextUtils.isEmpty(url)) {
                        // fetch() only stores the image in Picasso's cache, so a later load of the
                        // same URL can be served from the cache.
                        Picasso.get().load(url).fetch()
                    }
                } catch (e: Exception) {
                    Timber.e("Error preloading image into Picasso cache")
                }
            }
        }
    }

    /**
     * Same pattern as loadQuizBannerAd, except the next interstitial is always preloaded and the
     * tablet flag affects only the fresh load.
     */
    fun loadQuizInsterstitialAd(isTablet: Boolean, adsCallback: AdLoaderCallback?) {
        val adsType = AdsType.QUIZ
        try {
            if (nextQuizInsterstitialAd != null) {
                adsCallback?.onCustomFormatAdLoaded(nextQuizInsterstitialAd)
            } else {
                loadAd(adsType, isTablet, adsCallback)
            }
            // Runs even when the stored ad was just handed out, so the next call has an ad ready.
            preloadNextQuizInterstitialAd()
        } catch (e: Exception) {
            log("Error loading Quiz Interstitial Ad")
        }
    }

    fun preloadNextQuizInterstitialAd() {
        // Phone template with no callback; a failure leaves the previous nextQuizInsterstitialAd
        // in place.
        loadAd(AdsType.QUIZ, false, null, true) {
            nextQuizInsterstitialAd = it
            if (nextQuizInsterstitialAd != null) {
                try {
                    val cloudinaryId = AdsUtils.getCloudinaryId(nextQuizInsterstitialAd)
                    // Uses the quiz interstitial URL at full screen size, unlike the list URL used
                    // for the banner.
                    val url = CloudinaryManager.getInstance(context).getQuizInterstitialUrl(cloudinaryId.toString(),
                            CloudinaryFormat.JPG,
                            UIUtils.getScreenWidth(context),
                            UIUtils.getScreenHeight(context))
                    if (!TextUtils.isEmpty(url)) {
                        Picasso.get().load(url).fetch()
                    }
                } catch (e: Exception) {
                    Timber.e("Error preloading image into Picasso cache")
                }
            }
        }
    }

    /**
     * Only the preloaded quiz ads are destroyed; ads already handed to callbacks belong to their
     * callers.
     */
    fun releaseQuizAds() {
        nextQuizBannerAd?.destroy()
        nextQuizBannerAd = null
        nextQuizInsterstitialAd?.destroy()
        nextQuizInsterstitialAd = null
    }

    /************************************************************************************************
     *  ADVERTISING ID
     ***********************************************************************************************/

    var advertisingId: String? = null
        /**
         * Written only by the coroutine in fetchAdvertisingId; stays null until that lookup
         * finishes, and also when it fails or ads are disabled.
         */
        private set

    /**
     * The id arrives asynchronously, so this always returns null. Callers read advertisingId after
     * the coroutine has finished.
     */
    fun fetchAdvertisingId(): String? {
        if (isAdsEnabled) {
            uiScope.launch {
                // getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup
                // runs on the IO dispatcher and only the assignment happens on Main.
                advertisingId = withContext(Dispatchers.IO) {
                    try {
                        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        val gaid = adInfo?.id
                        Timber.i("Google Advertising ID (gaid) : $gaid")
                        return@withContext gaid
                    } catch (e: Exception) {
                        Timber.e("Error retrieving Google Advertising ID from device")
                        // On failure the field is overwritten with null, replacing any id stored
                        // by an earlier lookup.
                        return@withContext null
                    }
                }
            }
        }
        return null
    }

    /************************************************************************************************
     *  ADS LOADING
     ***********************************************************************************************/

    fun loadAd(adsType: AdsType, adsCallback: AdLoaderCallback?) {
        // Phone template, with the callback receiving the ad on success.
        loadAd(adsType, false, adsCallback, true, null)
    }

    fun loadAd(adsType: AdsType, isTablet: Boolean, adsCallback: AdLoaderCallback?) {
        loadAd(adsType, isTablet, adsCallback, true, null)
    }

    /**
     * The callback receives both success and failure when invokeCallbackOnAdLoaded is true,
     * otherwise only failure. onAdReady runs first, and only for a non-null ad, so stored fields
     * are set before the callback runs.
     */
    private fun loadAd(adsType: AdsType, isTablet: Boolean,
                       adsCallback: AdLoaderCallback?,
                       invokeCallbackOnAdLoaded: Boolean,
                       onAdReady: ((ad: NativeCustomFormatAd) -> Unit)? = null) {
        // When ads are disabled the caller still gets onAdFailedToLoad, so waiting code can
        // continue.
        if (!isAdsEnabled) {
            log("Ads disabled = $adsType")
            adsCallback?.onAdFailedToLoad()
            return
        }

        try {
            // AdsType supplies string resource ids for the template and the ad unit; both are
            // resolved with getString.
            val templateId = if (isTablet) adsType.tabletTemplateIdResId() else adsType.phoneTemplateIdResId()
            log("do load ad for type = $adsType")
            AdLoader.Builder(context, context.getString(adsType.adUnitIdResId()))
                    .forCustomFormatAd(context.getString(templateId),
                            { customFormatAd ->
                                customFormatAd?.let {
                                    onAdReady?.invoke(it)
                                }

                                // The callback may receive null here, because the ad is passed
                                // through without the null check used for onAdReady.
                                if (invokeCallbackOnAdLoaded) {
                                    adsCallback?.onCustomFormatAdLoaded(customFormatAd)
                                }
                            },
                            null)
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: LoadAdError) {
                            super.onAdFailedToLoad(errorCode)
                            // The SDK error detail is dropped; callers only learn that the load
                            // failed.
                            adsCallback?.onAdFailedToLoad()
                        }
                    })
                    .withNativeAdOptions(loaderOptions).build()
                    .loadAd(buildAdRequest())
        } catch (e: Exception) {
            // Errors from building the loader or the request, such as a missing resource, are
            // reported as a failed load.
            adsCallback?.onAdFailedToLoad()
            log("Error loading Ad of type $adsType")
        }
    }

    /************************************************************************************************
     *  AD REQUEST
     ***********************************************************************************************/

    private fun buildAdRequest(): AdManagerAdRequest {
        // Targeting is rebuilt for every request, so it reflects the logged-in user at load time.
        val builder = AdManagerAdRequest.Builder()

        //Parent app Id
        val parentAppId = SharedPreferencesUtils.getSharedPreferences(context)
                .getString("com.jaldevan.balthazar.android.core.sharedPrefs.parentAppId", "") ?: ""
        // The preference default is an empty string, so the appId key is always sent, possibly
        // with an empty value.
        builder.addCustomTargeting("appId", parentAppId)
        log("appId = $parentAppId")

        //Bundle Id
        val bundleId = context.packageName
        builder.addCustomTargeting("bundleId", bundleId)
        log("bundleId = $bundleId")

        //User profile data
        val currentUser = userSessionManager.loggedUser
        // With no logged-in user, only appId and bundleId are sent.
        currentUser?.let { user ->
            user.userProfile()?.profileItemList()?.forEach { fieldItem ->
                val adsServiceName = fieldItem.name()

                //If field is blacklisted for services, just skip it
                if (FormUtils.BLACKLISTED_FIELDS_FOR_SERVICES.contains(adsServiceName)) {
                    // Blacklisted profile fields are never sent as targeting.
                    return@forEach
                }

                var fieldValue: String? = null
                var fieldValuesIds: ArrayList<String>? = null
                var fieldSubfieldsIds: ArrayList<String>? = null

                // Copied into a local var so that the is-checks below smart-cast it.
                var fieldAnyValue = fieldItem.valueId()

                //Look if field has ids (single choice list, multi choice list type fields).
                // In that case, we will use ids. Otherwise use user response value
                if (fieldAnyValue is String && !TextUtils.isEmpty(fieldAnyValue.toString())) {
                    //Single choice list
                    fieldValue = fieldAnyValue
                } else if (fieldAnyValue is List<*>) {
                    // Choice lists are read as a list of maps. Entries that are not maps, ids that
                    // are empty or not strings, and non-string subfield ids are dropped.
                    fieldValuesIds = ArrayList()
                    fieldSubfieldsIds = ArrayList()

                    fieldAnyValue.filterIsInstance<Map<*,*>>().forEach { choiceItem ->
                        choiceItem["id"]?.let {
                            if (it is String && !TextUtils.isEmpty(it)) {
                                fieldValuesIds.add(it)
                            }
                        }
                        choiceItem["subfieldIds"]?.let {
                            if (it is List<*>) {
                                fieldSubfieldsIds.addAll(it.filterIsInstance<String>())
                            }
                        }
                    }
                }

                // A plain String value() fills fieldValue when valueId gave no single id, even if
                // valueId was a list; in that case the single value wins over the id list.
                if (fieldValue == null && fieldItem.value() is String) {
                    fieldValue = fieldItem.value()?.toString()
                }

                //First strategy : We are looking for an id value if available
                var isValueSet = !TextUtils.isEmpty(fieldValue)
                // isValueSet is true only for a non-null, non-empty string, so the !! below holds.
                // Example: field "interests" whose valueId is [{id:"7", subfieldIds:["7a","7b"]},
                // {id:""}] and whose value() is not a String sends interests=[7] and
                // interestsSubfield=[7a,7b].
                if (isValueSet) {
                    builder.addCustomTargeting(adsServiceName, fieldValue!!)
                    log("$adsServiceName = $fieldValue")
                } else if (fieldValuesIds != null && fieldValuesIds.isNotEmpty()) {
                    //Second strategy : We are looking for an ids list value if available
                    builder.addCustomTargeting(adsServiceName, fieldValuesIds)
                    log("$adsServiceName = ${TextUtils.join(",", fieldValuesIds)}")
                }

                //Subfield ids
                if (fieldSubfieldsIds != null && fieldSubfieldsIds.isNotEmpty()) {
                    // Subfield ids are sent under the field name plus "Subfield", whichever
                    // strategy set the main value.
                    builder.addCustomTargeting("${adsServiceName}Subfield", fieldSubfieldsIds)
                    log("${adsServiceName}Subfield = ${TextUtils.join(",", fieldSubfieldsIds)}")
                }
            }
        }
        return builder.build()
    }

    /************************************************************************************************
     * SINGLETON
     ***********************************************************************************************/

    companion object {
        /**
         * With this false, log() discards every message, including the targeting values.
         */
        private const val DEBUG = false

        /**
         * Volatile, so a thread doing the unlocked null check sees a fully published instance.
         */
        @Volatile
        private var instance: AdsManager? = null

        @JvmStatic
        fun getInstance(context: Context, userSessionManager: UserSessionManager): AdsManager? {
            // Double-checked locking: the lock is taken only while no instance exists.
            if (instance == null) {
                synchronized(AdsManager::class.java) {
                    if (instance == null) {
                        instance = AdsManager(context, userSessionManager)
                    }
                    // Runs for each caller that saw null at the outer check, including a caller
                    // that lost the race, so the id lookup can start more than once.
                    instance?.fetchAdvertisingId()
                }
            }
            return instance
        }
    }

    /**
     * Re-evaluated on every read, so each load and each id fetch checks the current flavor
     * setting.
     */
    val isAdsEnabled: Boolean
        get() = FlavorUtils.isAdsEnabled(context)

    /************************************************************************************************
     *  UTILS
     ***********************************************************************************************/

    private fun log(message: String) {
        // DEBUG is a compile-time constant, so with false this body never runs.
        if (DEBUG) {
            Timber.i(message)
        }
    }
}
