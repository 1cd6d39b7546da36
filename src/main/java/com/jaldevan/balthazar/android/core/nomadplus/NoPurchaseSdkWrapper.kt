/*
 * Used when no purchase SDK applies: every method does nothing, and both page getters return null.
 * Neither the purchase observer nor the billing-unavailable callback is ever invoked, so callers
 * get no pages and no purchase notifications.
 */
package com.jaldevan.balthazar.android.core.nomadplus

import android.content.Context
import androidx.lifecycle.LifecycleOwner

class NoPurchaseSdkWrapper : IPurchaseSDKWrapper {

    override fun initSDK(
        applicationContext: Context,
        apiKey: String,
        memberId: String?,
        debugLogEnabled: Boolean,
        onBillingApisNotAvailable: (() -> Unit)
    ) {
    }

    override fun setMemberId(memberId: String?) {
    }

    /**
     * Null here tells the caller that there is no purchase page to show.
     */
    override fun getPurchasePageForProductAndOffer(productId: String, offerId: String): Any? {
         return null
    }

    override fun getPurchaseSubscriptionsPage(): Any? {
        return null
    }

    override fun addLiveObserverForPurchase(lifecycleOwner: LifecycleOwner, onPurchased: ((productVendorId: String?) -> Unit)) {
    }

    override fun onReadyToPurchase() {
    }

    override fun restorePurchases() {
    }

    override fun handleDeeplink(deeplink: String) {
    }
}
