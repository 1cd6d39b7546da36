/*
 * Tracks whether the logged-in member holds a Nomad+ subscription and drives the purchase SDK
 * wrapper that sells it. Subscription state is read from the cached user profile. isProductValid
 * scans the productsDetails entries and yields a three-state result, and a debug preference stored
 * in DEBUG_PREFS can override it. Several methods re-fetch /profile through NetworkManager and
 * store it in UserSessionManager. They then compare the state before and after the fetch and post
 * EventBus events the UI reacts to. onUserLoggedIn passes the member id only after
 * initConfiguration has set sdkInitialized.
 */
package com.jaldevan.balthazar.android.core.nomadplus

import android.content.Context
import android.content.SharedPreferences

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.google.gson.internal.LinkedTreeMap
import com.jaldevan.balthazar.android.BuildConfig
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.FlavorFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.events.ProfileRefreshedEvent
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState
import com.jaldevan.balthazar.android.core.model.user.UserProfile
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Implements INomadPlusManager; the private constructor means instances come only from
 * getInstance, which builds one copy holding the application context.
 */
class NomadPlusSubscriptionManager private constructor(private val ctx: Context,
                                                       private val userSessionManager: UserSessionManager,
                                                       private val networkManager: NetworkManager,
                                                       private val analyticsManager: IAnalyticsManager) : INomadPlusManager {

    /**
     * Set before initSDK is called, so a later initConfiguration returns early; it stays true even
     * when initSDK throws.
     */
    private var sdkInitialized = false
    /**
     * Opened lazily by getSharedPreferencesInternal and reused afterwards.
     */
    private var sharedPreferences: SharedPreferences? = null
    private val debugModeManager: DebugModeManager = DebugModeManager.getInstance(ctx.applicationContext)
    /**
     * Raised by onReturnFromPurchasePage and cleared at the end of either onPurchaseReady
     * callback; while true, onPurchaseReady reports a result even when the premium state did not
     * change.
     */
    private var onReturnFromPurchasePage = false
    /**
     * Guards refreshProfileAfterDateExpired so only one date-triggered /profile request is in
     * flight at a time.
     */
    private var isRefreshingProfileAfterDateExpired = false
    /**
     * Counts successful refreshes started because a product passed its expiresAt date; once it
     * reaches 1, no further date-triggered refresh starts for this instance.
     */
    private var profilingRefreshedWithSuccessAfterDateExpiredCount = 0
    /**
     * Starts true and is set false only by the SDK's billing-unavailable callback in
     * initConfiguration; nothing here sets it back.
     */
    private var billingAvailable = true

    val context: Context = ctx.applicationContext
    /**
     * Debug override: TRUE forces subscribed answers, FALSE leaves the profile in charge. It is
     * loaded from preferences in initConfiguration and changed by testForceSubscription or
     * resetForceSubcription.
     */
    var forceSubscription: BooleanThreeState = DEBUG_FORCE_SUBCRIPTION_DEFAULT_VALUE
    /**
     * The wrapper comes from FlavorFactory, so the build flavor decides which purchase
     * implementation is used.
     */
    private var purchaseSDKWrapper: IPurchaseSDKWrapper = FlavorFactory.getPurchaseSDKWrapper()

    /**
     * Needs both the build-level switch and either the per-profile flag or a forced TRUE
     * subscription.
     */
    override fun isNomadPlusPurchasable(): Boolean =
            isNomadPlusConfigured() && isNomadPlusPurchasableForProfile


    /**
     * A forced TRUE wins; otherwise the answer comes from the nomadPlusEnabled field of the cached
     * profile. Unlike isUserSubscribed, this does not check whether debug mode is allowed.
     */
    private val isNomadPlusPurchasableForProfile: Boolean
        get() {
            if (forceSubscription === BooleanThreeState.TRUE) {
                return true
            }
            return getNomadPlusEnabledForProfileValue()
        }

    override fun isBillingAvailableForDevice(): Boolean =
            billingAvailable


    /**
     * Build resource switch; when it is false, isUserSubscribed treats every member as subscribed.
     */
    override fun isNomadPlusConfigured(): Boolean =
            context.resources.getBoolean(R.bool.isNomadPlusEnabled)

    /**
     * Purchase counts as configured when the fenteno_api_key resource has text.
     */
    override fun isPurchaseConfiguredForApp(): Boolean =
            !TextUtils.isEmpty(context.resources.getString(R.string.fenteno_api_key))

    /**
     * When true, isProductValid counts every productsDetails entry whatever its vendor id, and
     * NOMADPLUS status events are posted by testForceSubscription and silentCheckMemberPremium.
     */
    override fun isSingleProductConfigured(): Boolean =
            context.resources.getBoolean(R.bool.isNomadPlusSingleProductEnabled)

    /**
     * Applies the stored debug override first, because isNomadPlusPurchasableForProfile reads
     * forceSubscription. It then initialises the SDK at most once, and only for release builds,
     * purchasable profiles and a configured API key. Example: with BUILD_TYPE "debug" only the
     * else-branch log runs.
     */
    override fun initConfiguration() {
        if (debugModeManager.isDebugModeAllowed()) {
            val preferences = getSharedPreferencesInternal(context)
            // Without a stored key, forceSubscription keeps its current value.
            if (preferences != null && preferences.contains(PREF_DEBUG_FORCE_SUBSCRIPTION)) {
                forceSubscription = if (getSharedPreferencesInternal(context)!!.getBoolean(PREF_DEBUG_FORCE_SUBSCRIPTION, false)) {
                    BooleanThreeState.TRUE
                } else {
                    BooleanThreeState.FALSE
                }
            }
        }

        if (isNomadPlusPurchasableForProfile && BuildConfig.BUILD_TYPE == "release" && isPurchaseConfiguredForApp()) {

            try {
                if (sdkInitialized) {
                    Timber.d("Purchase SDK Already initialized")
                    return
                }
                val memberId = userSessionManager.loggedMemberId
                Timber.d("Init Purchase SDK with memberId = " + userSessionManager.loggedMemberId)
                // Marked before initSDK, so repeated calls from silentCheckMemberPremium or
                // handlePurchaseDeeplink skip a second init.
                sdkInitialized = true
                // The lambda runs when the SDK reports that billing is unavailable. It clears
                // billingAvailable and posts a sticky event, so subscribers that register later
                // still receive it.
                purchaseSDKWrapper.initSDK(context, DebugModeManager.getInstance(context).getFentenoKey(),
                        memberId, debugModeManager.isFullDebuggingAllowed(), {
                    billingAvailable = false
                    EventBus.getDefault().postSticky(NomadPlusMenuAvailabilityChanged())
                    Timber.e("Billing APIs not available for this device")
                })
            } catch (e: Exception) {
                // A failure is only logged; sdkInitialized may already be true at this point.
                Timber.e("Oops, could not init Purchasel SDK ")
            }
        } else {
            Timber.d("Ignore Purchase SDK init() for this profile")
        }
    }

    override fun displayNomadPlusStorePage() {
    }

    /**
     * True in any of three cases: a forced TRUE while debug mode is allowed, Nomad+ not configured
     * for the build, or isProductValid returning TRUE for NOMADPLUS. An UNKNOWN product state
     * counts as not subscribed.
     */
    override fun isUserSubscribed(): Boolean =
            forceSubscription === BooleanThreeState.TRUE && debugModeManager.isDebugModeAllowed() || !isNomadPlusConfigured() || BooleanThreeState.TRUE === isProductValid(false, NOMAD_PLUS_PRODUCT_VENDOR_ID, true)


    /**
     * Same rules as isUserSubscribed for a given vendor id. A null id can succeed only through the
     * forced debug state or an unconfigured build, because the product check requires a non-null
     * id.
     */
    override fun isUserSubscribedToProduct(productVendorId: String?): Boolean {
        return (forceSubscription === BooleanThreeState.TRUE && debugModeManager.isDebugModeAllowed()
                || productVendorId == null && forceSubscription === BooleanThreeState.TRUE && debugModeManager.isDebugModeAllowed()
                || !isNomadPlusConfigured() || productVendorId != null && BooleanThreeState.TRUE === isProductValid(false, productVendorId, true))
    }

    /**
     * Ignored unless debug mode is allowed. Updates the in-memory override and posts a sticky
     * NOMADPLUS status event in single-product setups. It also persists the value so
     * initConfiguration and isProductValid see it later.
     */
    override fun testForceSubscription(subscribed: Boolean) {
        if (debugModeManager.isDebugModeAllowed()) {
            forceSubscription = if (subscribed) BooleanThreeState.TRUE else BooleanThreeState.FALSE
            if (isSingleProductConfigured()) {
                EventBus.getDefault().postSticky(NomadPlusSubcriptionStatusChangedEvent(forceSubscription, NOMAD_PLUS_PRODUCT_VENDOR_ID))
            }
            val preferences = getSharedPreferencesInternal(context)
            preferences?.edit()?.putBoolean(PREF_DEBUG_FORCE_SUBSCRIPTION, subscribed)?.apply()
        }
    }

    /**
     * Unlike testForceSubscription, this runs without a debug-mode check and posts no event.
     * Removing the key returns isProductValid and initConfiguration to profile-driven behaviour.
     */
    override fun resetForceSubcription() {
        forceSubscription = DEBUG_FORCE_SUBCRIPTION_DEFAULT_VALUE
        val preferences = getSharedPreferencesInternal(context)
        preferences?.edit()?.remove(PREF_DEBUG_FORCE_SUBSCRIPTION)?.apply()
    }

    /**
     * Reports whether an override is stored, not its value; a stored false also returns true.
     */
    override fun isSubscriptionForcedForTesting(): Boolean {
            val preferences = getSharedPreferencesInternal(context)
            return preferences != null && preferences.contains(PREF_DEBUG_FORCE_SUBSCRIPTION)
        }


    /**
     * Must be called before onPurchaseReady's profile refresh completes for that refresh to report
     * a purchase result or error.
     */
    override fun onReturnFromPurchasePage() {
        onReturnFromPurchasePage = true
    }

    /**
     * Refreshes /profile and compares the product state before and after. TRUE now, and not TRUE
     * before or returning from the purchase page, posts a TRUE status event and analytics. Not
     * TRUE after returning from the purchase page posts ERROR_PROFILE_NOT_MATCHING. Any other case
     * posts nothing.
     */
    override fun onPurchaseReady(productVendorId: String?) {
        if (productVendorId == null) {
            Timber.e("Null product vendor id ??")
            return
        }

        Timber.i("onPurchaseReady : vendorId received from SDK $productVendorId")

        // Checked with forceCheckForProductId false, so every product entry counts, not only the
        // one matching productVendorId.
        val isMemberPremiumBefore = isProductValid(false, productVendorId, false)
        Timber.i("onPurchaseReady, refreshing /profile,  member isPremium before = $isMemberPremiumBefore")

        networkManager.getUserProfile(object : NetworkCallback<UserProfile> {
            override fun onSuccess(response: UserProfile?) {
                if (response != null) {
                    // Stored before isProductValid runs again, because that check reads the
                    // profile cached in userSessionManager.
                    userSessionManager.updatedUserProfile(response)
                }

                val state = isProductValid(false, productVendorId, false)

                if (BooleanThreeState.TRUE === state && (BooleanThreeState.TRUE !== isMemberPremiumBefore || onReturnFromPurchasePage)) {
                    //Premium now, and either it was not before or we are returning from the purchase page:
                    //send the status event and the analytics
                    EventBus.getDefault().post(NomadPlusSubcriptionStatusChangedEvent(BooleanThreeState.TRUE, productVendorId))
                    sendPurchaseAnalytics()
                } else if (BooleanThreeState.TRUE !== state && onReturnFromPurchasePage) {
                    Timber.e("Member is not premium on backend after the purchase ??")
                    EventBus.getDefault().post(NomadPlusAfterPurchaseEvent(Error.create("ERROR_PROFILE_NOT_MATCHING", ""), productVendorId))

                }
                // Cleared on every success outcome, so a later onPurchaseReady is not treated as a
                // return from the purchase page.
                onReturnFromPurchasePage = false
            }

            override fun onError(error: Error) {
                Timber.e("Impossible to refresh /profile after purchase")
                if (onReturnFromPurchasePage) {
                    EventBus.getDefault().post(NomadPlusAfterPurchaseEvent(error, productVendorId))
                }
                onReturnFromPurchasePage = false
            }
        })
    }

    /**
     * Reads the plans form field of the logged user and tracks a confirmation only for the two
     * plan ids below. Other values or a null field send nothing, and any exception is only logged.
     */
    private fun sendPurchaseAnalytics() {
        try {
            val plan = FormUtils.getFieldStringValue(userSessionManager.loggedUser, "plans")
            if (plan != null) {
                if (NOMAD_PLUS_PLAN_MONTHLY == plan) { // mensuel
                    AnalyticsUtils.trackNomadPlusSubscriptionConfirmed(analyticsManager, "mensuel")
                } else if (NOMAD_PLUS_PLAN_YEARLY == plan) { //annuel
                    AnalyticsUtils.trackNomadPlusSubscriptionConfirmed(analyticsManager, "annuel")
                }
            }
        } catch (e: Exception) {
            Timber.e("Impossible to send analytics after purchase")
        }
    }

    /**
     * Refreshes /profile in the background and posts a sticky ProfileRefreshedEvent on both
     * branches, carrying null on success or the error on failure. When Nomad+ is configured, it
     * first snapshots the premium state and the nomadPlusEnabled flag so changes can be detected
     * afterwards.
     */
    override fun silentCheckMemberPremium() {
        if (isNomadPlusConfigured()) {
            // Stays UNKNOWN unless single-product mode is on; then it holds the NOMADPLUS state
            // from before the refresh.
            var isMemberPremiumBefore = BooleanThreeState.UNKNOWN
            if (isSingleProductConfigured()) {
                isMemberPremiumBefore = isProductValid(false, NOMAD_PLUS_PRODUCT_VENDOR_ID, true)
            }

            var nomadPlusEnabledForProfileBefore = getNomadPlusEnabledForProfileValue()

            networkManager.getUserProfile(object : NetworkCallback<UserProfile> {
                override fun onSuccess(response: UserProfile?) {
                    if (response != null) {
                        userSessionManager.updatedUserProfile(response)
                    }

                    if (isSingleProductConfigured()) {
                        //Checking if member premium status was changed after the update of profile
                        //If, so then we should trigger an event so the app can react accordingly
                        notifyIfStatusChanged(isMemberPremiumBefore, NOMAD_PLUS_PRODUCT_VENDOR_ID)
                    }

                    // A profile that enables Nomad+ triggers initConfiguration, which returns
                    // early if the SDK is already initialised.
                    var nomadPlusEnabled = getNomadPlusEnabledForProfileValue()
                    if (nomadPlusEnabled) {
                        initConfiguration()
                    }

                    // Example: false before and true after posts a sticky
                    // NomadPlusMenuAvailabilityChanged; equal values post nothing.
                    if (nomadPlusEnabledForProfileBefore != nomadPlusEnabled) {
                        Timber.d("nommadPlusEnabled status changed from = $nomadPlusEnabledForProfileBefore to  $nomadPlusEnabled")
                        //nomadPlusEnabled status changed
                        EventBus.getDefault().postSticky(NomadPlusMenuAvailabilityChanged())
                    }
                    EventBus.getDefault().postSticky(ProfileRefreshedEvent(null))
                }

                override fun onError(error: Error) {
                    EventBus.getDefault().postSticky(ProfileRefreshedEvent(error))
                    // Runs the same before/after comparison, this time against the cached profile,
                    // which was not updated.
                    if (isSingleProductConfigured()) {
                        notifyIfStatusChanged(isMemberPremiumBefore, NOMAD_PLUS_PRODUCT_VENDOR_ID)
                    }
                }
            })
        } else {
            // Without Nomad+ configured, only the profile is refreshed and the refresh event is
            // posted.
            networkManager.getUserProfile(object : NetworkCallback<UserProfile> {
                override fun onSuccess(response: UserProfile?) {
                    if (response != null) {
                        userSessionManager.updatedUserProfile(response)
                    }
                    EventBus.getDefault().postSticky(ProfileRefreshedEvent(null))
                }

                override fun onError(error: Error) {
                    EventBus.getDefault().postSticky(ProfileRefreshedEvent(error))
                }
            })
        }
    }

    /**
     * Walks the logged user, its profile and its item list to the first field named
     * nomadPlusEnabled. Only a Boolean value is returned as is. A missing user, profile, list or
     * field, or a non-Boolean value, yields false.
     */
    private fun getNomadPlusEnabledForProfileValue(): Boolean {
        val loggedUser = userSessionManager.loggedUser
        if (loggedUser != null) {
            val profile = loggedUser.userProfile()
            if (profile != null) {
                val profileFields = profile.profileItemList()
                if (profileFields != null) {
                    for (field in profileFields) {
                        if ("nomadPlusEnabled" == field.name()) {
                            val value = field.value()
                            if (value is Boolean) {
                                return value
                            }
                            return false
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Re-reads the NOMADPLUS state; productVendorId is only forwarded in the event. A non-sticky
     * event is posted when the state differs from the before value. Example: TRUE before and FALSE
     * after posts FALSE.
     */
    private fun notifyIfStatusChanged(isMemberPremiumBefore: BooleanThreeState, productVendorId: String?) {
        val isMemberPremiumAfter = isProductValid(false, NOMAD_PLUS_PRODUCT_VENDOR_ID, true)
        if (isMemberPremiumBefore !== isMemberPremiumAfter) {
            Timber.d("Member premium status changed from = $isMemberPremiumBefore to  $isMemberPremiumAfter")
            EventBus.getDefault().post(NomadPlusSubcriptionStatusChangedEvent(isMemberPremiumAfter, productVendorId))
        }
    }

    /**
     * Check product validity from the Nomad+ productDetails part of /profile
     *
     * @param notify post a status event when the product is expired
     * @return is Nomad+ product valid
     */
    private fun isProductValid(notify: Boolean, nomadPlusProductVendorId: String?, forceCheckForProductId: Boolean): BooleanThreeState {

        //A debug subscription forced to false overrides the profile
        if (debugModeManager.isDebugModeAllowed()) {
            // A stored true does not short-circuit here; the profile entries are still evaluated.
            val preferences = getSharedPreferencesInternal(context)
            if (preferences != null && preferences.contains(PREF_DEBUG_FORCE_SUBSCRIPTION)) {
                if (!getSharedPreferencesInternal(context)!!.getBoolean(PREF_DEBUG_FORCE_SUBSCRIPTION, false)) {
                    return BooleanThreeState.FALSE
                }
            }
        }

        // Counters decide the result by priority: any valid entry gives TRUE, otherwise any
        // UNKNOWN marker gives UNKNOWN, otherwise FALSE.
        var productDetailsList = UserProfileUtils.getTreeMapInfoList(userSessionManager, "productsDetails")
        var productsValidCount = 0
        var productsUnknowCount = 0
        var productsExpiredCount = 0
        if (productDetailsList != null) {
            for ((index, productDetails) in productDetailsList.withIndex()) {
                try {
                    var productId = productDetails.get(PRODUCT_DETAILS_PRODUCT_VENDOR_ID)
                    Timber.w("isProductValid : vendorId from /profile = $productId")
                    val expired = productDetails.get(PRODUCT_DETAILS_EXPIRE)

                    // Entries are filtered by vendor id only when forceCheckForProductId is true
                    // and single-product mode is off. Example: requested NOMADPLUS with an entry
                    // vendorId of OTHER skips that entry.
                    if (nomadPlusProductVendorId == productId || !forceCheckForProductId || isSingleProductConfigured()) {
                        // A true flag counts as expired; a false flag is then checked against
                        // expiresAt.
                        if (expired is Boolean && expired as Boolean) {
                            productsExpiredCount++
                        } else if (expired is Boolean && !expired as Boolean) {
                            val expiresAt = productDetails[PRODUCT_DETAILS_EXPIRES_AT]
                            // A non-expired entry without expiresAt ends the scan with TRUE before
                            // later entries are looked at.
                            if (expiresAt == null) {
                                Timber.w("expired is null => allow")
                                return BooleanThreeState.TRUE
                            }
                            if (expiresAt is String) {
                                Timber.w("/profile : expired is false and expiresAt = $expiresAt")
                                // If parsing throws, the catch below skips this entry.
                                val expiresAtDate = ISO8601DateFormatter.parseISOString(expiresAt)
                                // Past its date but still flagged not expired, the member is kept
                                // subscribed while a /profile refresh may start. Example: an
                                // expiresAt one hour ago returns TRUE and calls
                                // refreshProfileAfterDateExpired.
                                if (System.currentTimeMillis() > expiresAtDate.time) {
                                    refreshProfileAfterDateExpired(productDetailsList, index, expiresAt, nomadPlusProductVendorId)
                                    return BooleanThreeState.TRUE
                                }
                                // Only a String expiresAt that lies in the future counts as valid;
                                // any other type adds to no counter.
                                productsValidCount++
                            }
                        } else if (expired is String && BooleanThreeState.UNKNOWN.name == expired) {
                            // UNKNOWN is the marker that refreshProfileAfterDateExpired writes
                            // when its refresh fails.
                            productsUnknowCount++
                        }
                    }
                } catch (e: Exception) {
                    // A malformed entry is skipped and leaves the counters unchanged.
                    Timber.d("Impossible to parse Nomad+ productDetails")
                }

            }
        }
        if (productsValidCount > 0) {
            return BooleanThreeState.TRUE
        } else if (productsUnknowCount > 0) {
            Timber.w("Product expired by date but /profile was not refresh yet to see if it has been renewed")
            return BooleanThreeState.UNKNOWN
        } else if (productsExpiredCount > 0) {
            // Only this branch uses notify; every caller in this class passes false.
            if (notify) {
                EventBus.getDefault().post(NomadPlusSubcriptionStatusChangedEvent(BooleanThreeState.FALSE, nomadPlusProductVendorId))
            }
            return BooleanThreeState.FALSE
        }
        // No entries, or no matching entries, also give FALSE.
        return BooleanThreeState.FALSE
    }

    /**
     * If product is now expired by date, but expired is still set to false, we should refresh /profile
     */
    private fun refreshProfileAfterDateExpired(productsDetails: MutableList<LinkedTreeMap<String, Any>>, productIndex: Int,
                                               expireAt: String, productVendorId: String?) {
        // Allows at most one request at a time and one successful date-triggered refresh per
        // instance. After that, isProductValid still returns TRUE for date-expired entries without
        // sending a request.
        if (!isRefreshingProfileAfterDateExpired && profilingRefreshedWithSuccessAfterDateExpiredCount < 1) {

            Timber.w("Product is now expired by date, but expired is still set to false. Should refresh /profile...")
            isRefreshingProfileAfterDateExpired = true
            networkManager.getUserProfile(object : NetworkCallback<UserProfile> {
                override fun onSuccess(response: UserProfile?) {
                    if (response != null) {
                        // Stored before notifyIfStatusChanged, so TRUE is compared against the
                        // fresh profile. A renewed product posts nothing; a changed state posts
                        // the new value.
                        userSessionManager.updatedUserProfile(response)
                    }
                    //Prevents refreshing /profile again for a product expired by date
                    profilingRefreshedWithSuccessAfterDateExpiredCount++
                    notifyIfStatusChanged(BooleanThreeState.TRUE, productVendorId)
                    isRefreshingProfileAfterDateExpired = false
                }

                override fun onError(error: Error) {
                    isRefreshingProfileAfterDateExpired = false
                    Timber.e("Could not refresh profile with expired set to false and expiredDate. Setting it to true locally.")
                    // On failure the entry at productIndex is marked with the UNKNOWN name and
                    // written back. Later isProductValid calls then count it as unknown instead of
                    // valid and no longer start refreshes for it.
                    productsDetails[productIndex].put(PRODUCT_DETAILS_EXPIRE, BooleanThreeState.UNKNOWN.name)
                    userSessionManager.updateUserProfileProductDetails(productsDetails)

                }
            })
        }
    }

    /**
     * Only validates the code with the backend and does not refresh the profile here. The success
     * handler receives the given vendor id, or NOMADPLUS when that id is null.
     */
    override fun activateVoucher(voucherCode: String, productVendorId: String?,
                                 onCodeValidSuccessHandler: (String) -> Unit, onErrorHandler: (Error) -> Unit) {
        networkManager.activateVoucher(voucherCode, object : NetworkCallback<Void> {
            override fun onSuccess(response: Void?) {
                Timber.i("Voucher code is valid. Must refresh /profile")
                onCodeValidSuccessHandler(productVendorId ?: NOMAD_PLUS_PRODUCT_VENDOR_ID)
            }

            override fun onError(error: Error) {
                onErrorHandler(error)
                Timber.e("Voucher code is invalid.")
            }
        })
    }

    /**
     * Passes the current member id only once the SDK has been initialised.
     */
    override fun onUserLoggedIn(force: Boolean) {
        if (sdkInitialized) {
            purchaseSDKWrapper.setMemberId(userSessionManager.loggedMemberId)
        }
    }

    /**
     * Clears the member id on the wrapper without checking sdkInitialized.
     */
    override fun onUserLogout() {
        purchaseSDKWrapper.setMemberId(null)
    }

    override fun addLiveObserverForPurchase(lifecycleOwner: LifecycleOwner,
                                            onPurchased: (productId: String?) -> Unit) {
        purchaseSDKWrapper.addLiveObserverForPurchase(lifecycleOwner, onPurchased)
    }

    override fun restorePurchases() {
        purchaseSDKWrapper.restorePurchases()
    }

    /**
     * Returns null when the wrapper's page is not a Fragment.
     */
    override fun getPurchasePageFragmentForProductAndOffer(productId: String, offerId: String): Fragment? {
        return purchaseSDKWrapper.getPurchasePageForProductAndOffer(productId, offerId) as? Fragment

    }

    override fun getPurchaseSubscriptionsPageFragment(): Fragment? {
        return purchaseSDKWrapper.getPurchaseSubscriptionsPage() as? Fragment
    }

    /**
     * Steps run in this order: the wrapper is told it is ready to purchase, the SDK is initialised
     * if allowed, then the deeplink is handled. A null deeplink does nothing, and any exception is
     * only logged.
     */
    override fun handlePurchaseDeeplink(deeplink: String?) {
        if (deeplink != null){
            try {
                purchaseSDKWrapper.onReadyToPurchase()
                initConfiguration()
                purchaseSDKWrapper.handleDeeplink(deeplink)
            } catch (e: Exception) {
                Timber.e("Error handle Purchase deeplink")
            }
        }
    }

    /**
     * Opens DEBUG_PREFS on first use and caches it; the parameter is read only on that first call.
     */
    private fun getSharedPreferencesInternal(context: Context): SharedPreferences? {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("DEBUG_PREFS", Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    companion object {

        /**
         * Vendor id used for single-product checks and as the fallback in activateVoucher.
         */
        const val NOMAD_PLUS_PRODUCT_VENDOR_ID = "NOMADPLUS"

        /**
         * Plan ids compared with the plans field in sendPurchaseAnalytics.
         */
        const val NOMAD_PLUS_PLAN_MONTHLY = "5e5fd3ca8ffba0f818cd8ecf"
        const val NOMAD_PLUS_PLAN_YEARLY = "5e62635e7ce20acce5ab59df"

        /**
         * Key in DEBUG_PREFS; isSubscriptionForcedForTesting reports whether it is present, not
         * its value.
         */
        const val PREF_DEBUG_FORCE_SUBSCRIPTION = "DEBUG_FORCE_SUBSCRIPTION"
        val DEBUG_FORCE_SUBCRIPTION_DEFAULT_VALUE = BooleanThreeState.FALSE

        /**
         * Keys read from each productsDetails map; PRODUCT_DETAILS_EXPIRE holds a Boolean or the
         * UNKNOWN marker string.
         */
        const val PRODUCT_DETAILS_PRODUCT_VENDOR_ID = "vendorId"
        const val PRODUCT_DETAILS_EXPIRE = "expired"
        const val PRODUCT_DETAILS_PRODUCT_ID = "product"
        const val PRODUCT_DETAILS_EXPIRES_AT = "expiresAt"


        /**
         * Shared instance, assigned on the first getInstance call.
         */
        private lateinit var sInstance: NomadPlusSubscriptionManager


        /**
         * Arguments are used only on the first call; later calls return the existing instance and
         * ignore them.
         */
        fun getInstance(context: Context, userSessionManager: UserSessionManager, networkManager: NetworkManager,
                        analyticsManager: IAnalyticsManager): INomadPlusManager {
            if (!::sInstance.isInitialized) {
                sInstance = NomadPlusSubscriptionManager(context.applicationContext, userSessionManager,
                        networkManager, analyticsManager)
            }
            return sInstance
        }
    }
}
