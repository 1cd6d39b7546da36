/*
 * Adapts the Fenteno purchase SDK to IPurchaseSDKWrapper, so callers deal only with Context,
 * strings, LifecycleOwner and untyped page objects. initSDK configures the builder, builds it and
 * then starts the SDK, and reports in-app billing that is not available through its callback.
 * setMemberId switches the member identity. Purchase pages come back as Any?, and completed
 * purchases reach callers through a LiveData observer that also marks the SDK ready to purchase.
 * initSDK, setMemberId and handleDeeplink catch exceptions and only log them, so failures there
 * never reach the caller.
 */
package com.jaldevan.balthazar.android.core.nomadplus

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import io.fenteno.ext.EventListener
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.PurchaseListener
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.google.GoogleStore
import io.fenteno.models.PLYPlan
import io.fenteno.views.subscriptions.PLYSubscriptionsFragment
import timber.log.Timber

class FentenoSDKWrapper : IPurchaseSDKWrapper {

    /**
     * Any exception from building or starting is swallowed, so a failed init leaves only an error
     * log.
     */
    override fun initSDK(applicationContext: Context, apiKey: String, memberId: String?, debugLogEnabled: Boolean, onBillingApisNotAvailable: (() -> Unit)) {
        try {
            val builder = Fenteno.Builder(context = applicationContext)
                .apiKey(apiKey)
                .userId(memberId)
                .eventListener(object : EventListener {
                    override fun onEvent(event: PLYEvent) {
                        try {
                            Timber.i(" Fenteno EVENT received  $event")
                            // Receipt validation is only logged; InAppNotAvailable is the one
                            // event passed on to the caller.
                            if(event == PLYEvent.ReceiptValidated) {
                                Timber.w(" RECEIPT VALIDATED / PURCHASED - Check /profile...  ")
                            } else if(event is PLYEvent.InAppNotAvailable) {
                                Timber.w(" InAppNotAvailable on this device !")
                                // This runs inside the try, so an exception thrown by the callback
                                // is caught and logged as a failure to log the event.
                                onBillingApisNotAvailable()
                            }
                        } catch (exception : Exception) {
                                Timber.e("Could not log Fenteno event received ")
                        }

                    }
                })
                .stores(listOf(GoogleStore()))
            // The log level is set only when debug is requested; otherwise the builder keeps its
            // own setting.
            if(debugLogEnabled) {
                builder.logLevel(LogLevel.DEBUG)
            }
            // build must come before start. The built instance is not kept, and later calls go
            // through the static Fenteno entry points.
            builder.build()


            Fenteno.start()
        } catch (exception : Exception) {
            Timber.e("Oops, could not init Fenteno SDK ")
        }
    }

    override fun setMemberId(memberId: String?) {
        try {
            // A non-empty id logs the user in. A null or empty id logs the user out, so passing
            // null is how to sign out. The !! below cannot fail after this check.
            if(!TextUtils.isEmpty(memberId)) {
                Fenteno.userLogin(memberId!!)
                Timber.i("Setting Fenteno User ID to $memberId")
            } else {
                Fenteno.userLogout()
                Timber.i("Logout Fenteno User")
            }

        } catch (exception : Exception) {
            Timber.e("Could not change Fenteno User ID")
        }

    }

    /**
     * Returns the SDK product fragment typed as Any?, so the interface stays free of Fenteno
     * types. The result callback only logs the purchased, cancelled and restored outcomes and
     * ignores any other result.
     */
    override fun getPurchasePageForProductAndOffer(productId: String, offerId: String): Any? {
        return Fenteno.productFragment(
            productId,
            offerId,
            { result, plan ->
                when (result) {
                    PLYProductViewResult.PURCHASED -> {
                        Log.d("Fenteno", "Purchased $plan")
                    }
                    PLYProductViewResult.CANCELLED -> {
                        Log.d("Fenteno", "Cancelled purchase of $plan")
                    }
                    PLYProductViewResult.RESTORED -> {
                        Log.d("Fenteno", "Restored $plan")
                    }
                    else -> {

                    }
                }
            },
        )
    }

    override fun getPurchaseSubscriptionsPage() : Any? {
        return PLYSubscriptionsFragment()
    }

    /**
     * The observation follows the owner's lifecycle. The plan's vendorId is passed on and may be
     * null. After registering, the SDK is marked ready to purchase, the same call that
     * onReadyToPurchase makes.
     */
    override fun addLiveObserverForPurchase(lifecycleOwner: LifecycleOwner, onPurchased: ((productVendorId: String?) -> Unit)) {
        Fenteno.livePurchase().observe(
                lifecycleOwner
        ) { plan -> onPurchased(plan?.vendorId) }
        Fenteno.setReadyToPurchase(true)
    }

    override fun onReadyToPurchase() {
        Fenteno.setReadyToPurchase(true)
    }

    override fun handleDeeplink(deeplink: String) {
        try {
            val uri = Uri.parse(deeplink)
            // Uri.parse does not validate its input, so a malformed string still reaches
            // Fenteno.handle. The log records whether the SDK claimed the link.
            Timber.i("Deeplink $deeplink handled by Fenteno SDK ? = ${Fenteno.handle(uri)}");
        } catch (exception : Exception) {
            Timber.e("Error processing Fenteno Deeplink")
        }
    }

    override fun restorePurchases() {
        // One object serves as both the state listener and the plan callback, because
        // restoreAllProducts takes a value of both types. Every restoration outcome is only
        // logged.
        Fenteno.restoreAllProducts(object : PurchaseListener, (PLYPlan?) -> Unit {

            override fun onPurchaseStateChanged(state: State) {
                if(state is State.RestorationComplete) {
                    Timber.i("RestorationComplete")
                } else if(state is State.RestorationNoProducts) {
                    Timber.i("RestorationNoProducts")
                } else if(state is State.RestorationFailed) {
                    Timber.i("RestorationFailed")
                } else {
                    Timber.i("Restoration $state")
                }
            }

            override fun invoke(plan: PLYPlan?) {
                Timber.i("Invoke $plan")
            }
        })
    }
}
