// Stand-in for the purchase SDK's core (io.fenteno, billing service): configuration, user,
// purchase pages and purchase state. No store is reached: nothing is ever bought or restored
// unless a test sets PLYStoreManager.testPurchaseApproval.
package io.fenteno.ext

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.fenteno.google.GoogleStore
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.template.PLYTemplateFragment
import io.fenteno.views.template.PLYViewController

enum class LogLevel { DEBUG, INFO, WARN, ERROR }

interface EventListener {
    fun onEvent(event: PLYEvent)
}

interface PurchaseListener {
    fun onPurchaseStateChanged(state: State)
}

object Fenteno {
    var apiKey: String? = null
        private set
    internal var eventListener: EventListener? = null
    internal val livePurchaseData = MutableLiveData<PLYPlan?>()
    val purchaseStateLiveData = MutableLiveData<State?>()

    class Builder(private val context: Context) {
        private var apiKey: String? = null
        private var userId: String? = null
        private var eventListener: EventListener? = null
        private var logLevel = LogLevel.WARN

        fun apiKey(apiKey: String) = apply { this.apiKey = apiKey }
        fun userId(userId: String?) = apply { this.userId = userId }
        fun eventListener(listener: EventListener) = apply { eventListener = listener }
        fun stores(stores: List<GoogleStore>) = this
        fun logLevel(level: LogLevel) = apply { logLevel = level }

        fun build() {
            Fenteno.apiKey = apiKey
            Fenteno.eventListener = eventListener
            PLYManager.context = context.applicationContext
            PLYManager.storage.vendorUserId = userId
            PLYLogger.level = logLevel
        }
    }

    fun start() = PLYManager.configure()

    fun userLogin(userId: String) {
        PLYManager.storage.vendorUserId = userId
    }

    fun userLogout() {
        PLYManager.storage.vendorUserId = null
    }

    fun isAnonymous(): Boolean = PLYManager.storage.vendorUserId == null

    /**
     * The purchase page of a product; the callback gets the outcome when the page closes.
     */
    fun productFragment(productVendorId: String?, planVendorId: String?, callback: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null): PLYPurchaseFragment {
        startFlow(callback)
        return PLYTemplateFragment.newInstance(null, productVendorId, planVendorId)
    }

    fun presentationFragment(presentationVendorId: String?, callback: ((PLYProductViewResult, PLYPlan?) -> Unit)?): PLYPurchaseFragment {
        startFlow(callback)
        return PLYTemplateFragment.newInstance(presentationVendorId, null, null)
    }

    private fun startFlow(callback: ((PLYProductViewResult, PLYPlan?) -> Unit)?) {
        purchaseStateLiveData.value = null
        PLYViewController.purchaseResult = null
        PLYViewController.planToBuy = null
        PLYViewController.callbackResultHandler = callback
    }

    /**
     * Gives each plan bought from now on.
     */
    fun livePurchase(): LiveData<PLYPlan?> = livePurchaseData

    fun setReadyToPurchase(ready: Boolean) {
        if (ready) PLYStoreManager.readyToPurchase()
    }

    /**
     * No deeplink belongs to this SDK here.
     */
    fun handle(uri: Uri): Boolean = false

    fun restoreAllProducts(listener: PurchaseListener) {
        listener.onPurchaseStateChanged(State.RestorationNoProducts)
    }

    /**
     * Store products can't be fetched: there is no store here.
     */
    fun getProducts() {}
}
