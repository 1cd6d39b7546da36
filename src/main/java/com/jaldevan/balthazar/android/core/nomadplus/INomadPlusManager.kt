package com.jaldevan.balthazar.android.core.nomadplus

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.jaldevan.balthazar.android.core.model.error.Error

/**
 * Entry point for subscription and purchase state. Callers work through this interface rather than
 * the purchase SDK directly.
 */
interface INomadPlusManager {

    /**
     * Init SDK configuration
     */
    fun initConfiguration()

    fun isNomadPlusConfigured() : Boolean
    fun isSingleProductConfigured() : Boolean
    fun isPurchaseConfiguredForApp() : Boolean

    fun isBillingAvailableForDevice() : Boolean

    /**
     * The force flag lets the caller ask for the login handling to run even when it would
     * otherwise be skipped.
     */
    fun onUserLoggedIn(force : Boolean)

    fun onUserLogout()

    fun restorePurchases()

    fun displayNomadPlusStorePage()

    /**
     * Allow to check if user is subscribed in the case of multi products
     */
    fun isUserSubscribedToProduct(productVendorId : String?) : Boolean

    /**
     * The test hooks override the real subscription state. resetForceSubcription returns to the
     * real state.
     */
    fun isSubscriptionForcedForTesting() : Boolean
    fun testForceSubscription(subscribed: Boolean)
    fun resetForceSubcription()

    fun isNomadPlusPurchasable() : Boolean

    fun onPurchaseReady(productVendorId : String?)

    fun isUserSubscribed() : Boolean

    fun handlePurchaseDeeplink(deeplink: String?)

    fun silentCheckMemberPremium()

    fun onReturnFromPurchasePage()

    /**
     * Allow to display a purchase page from a fragment directly into the android app
     * @param productId The id of the product
     * @param offerId  The id of the offer
     */
    fun getPurchasePageFragmentForProductAndOffer(productId: String, offerId: String) : Fragment?

    fun getPurchaseSubscriptionsPageFragment() : Fragment?

    fun activateVoucher(voucherCode: String,
                        productVendorId : String?,
                        onCodeValidSuccessHandler: ((message: String) -> Unit),
                        onErrorHandler: ((error:Error) -> Unit))

    /**
     * onPurchased receives the vendor id of the purchased plan, which may be null.
     */
    fun addLiveObserverForPurchase(lifecycleOwner: LifecycleOwner, onPurchased: ((productVendorId: String?) -> Unit))

}
