/*
 * Defines the purchase SDK operations the app uses; the implementations are one backed by Fenteno
 * and one that does nothing. The page getters return Any?, so callers cast the result to their UI
 * type and may receive null.
 */
package com.jaldevan.balthazar.android.core.nomadplus

import android.content.Context
import androidx.lifecycle.LifecycleOwner

interface IPurchaseSDKWrapper {

    fun initSDK(applicationContext: Context, apiKey: String, memberId: String?, debugLogEnabled : Boolean, onBillingApisNotAvailable: (()->Unit))
    fun setMemberId(memberId: String?)

    fun getPurchasePageForProductAndOffer(productId: String, offerId: String) : Any?

    fun getPurchaseSubscriptionsPage() : Any?

    fun addLiveObserverForPurchase(lifecycleOwner: LifecycleOwner, onPurchased: ((productVendorId: String?) -> Unit))

    fun onReadyToPurchase()

    fun handleDeeplink(deeplink : String)

    fun restorePurchases()
}
