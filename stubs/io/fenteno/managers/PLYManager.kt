// Stand-in for the purchase SDK's managers (io.fenteno.managers, billing service): configuration,
// events and storage, with no store products, no subscription and no presentation to show.
package io.fenteno.managers

import android.content.Context
import android.content.res.AssetManager
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.State
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYSubscription

class PLYStorage {
    var vendorUserId: String? = null
    val products = mutableListOf<PLYProduct>()
    val subscriptions = mutableListOf<PLYSubscription>()
}

object PLYManager {
    var context: Context? = null
    val storage = PLYStorage()
    private var configured = false

    fun isConfigured(): Boolean = configured

    fun configure() {
        configured = Fenteno.apiKey != null && context != null
    }

    fun newEvent(event: PLYEvent) {
        Fenteno.eventListener?.onEvent(event)
    }

    fun restorePurchases() {
        Fenteno.purchaseStateLiveData.value = State.RestorationNoProducts
    }
}

object PLYPresentationManager {
    /**
     * Presentations come from the purchase service, which can't be reached from here.
     */
    suspend fun getPresentation(presentationId: String?, productId: String?, planId: String?): PLYPresentation =
        throw PLYError.Network("The purchase service can't be reached")

    fun getTestPresentation(assets: AssetManager, fileName: String): PLYPresentation =
        throw PLYError.Application("Test template $fileName can't be read by this SDK")
}

object PLYProductsManager {
    fun hasStoreProducts(): Boolean = false
}

object PLYStoreManager {
    const val storeType = "Google Play"
    const val promoCodeUrl = "https://play.google.com/redeem"
    var isReadyToPurchase = false
        private set

    /**
     * Unset, every purchase is refused. A test may set it to approve (true) the plans it chooses.
     */
    var testPurchaseApproval: ((PLYPlan) -> Boolean)? = null

    fun readyToPurchase() {
        isReadyToPurchase = true
    }
}
