// Stand-in for the purchase SDK's core (io.fenteno, billing service): events, purchase states,
// page outcomes and alert messages.
package io.fenteno.ext

import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.network.ProductProperty

sealed class PLYEvent {
    object ReceiptValidated : PLYEvent()
    object InAppNotAvailable : PLYEvent()
    object LoginTapped : PLYEvent()
    object RestoreStarted : PLYEvent()
    object ProductFetchError : PLYEvent()
    data class PresentationViewed(val vendorId: String) : PLYEvent()
    data class PresentationSelected(val vendorId: String?) : PLYEvent()
    data class PresentationOpened(val vendorId: String) : PLYEvent()
    data class PlanSelected(val vendorId: String) : PLYEvent()
    data class PurchaseTapped(val product: PLYProduct?, val property: ProductProperty) : PLYEvent()
    data class LinkOpened(val url: String) : PLYEvent()
}

sealed class State {
    data class PurchaseComplete(val plan: PLYPlan) : State()
    object PurchaseDeferred : State()
    data class PurchaseFailed(val error: PLYError) : State()
    data class RestorationComplete(val plan: PLYPlan?) : State()
    object RestorationNoProducts : State()
    data class RestorationFailed(val error: PLYError) : State()
}

enum class PLYProductViewResult { PURCHASED, CANCELLED, RESTORED }

sealed class PLYAlertMessage(val message: String) {
    class InAppError(val error: PLYError) : PLYAlertMessage(error.message ?: "Purchase error")
    object InAppSuccess : PLYAlertMessage("Purchase complete.")
    object InAppSuccessUnauthentified : PLYAlertMessage("Purchase complete. Sign in to keep it on your other devices.")
    object InAppRestorationSuccess : PLYAlertMessage("Purchases restored.")
    object InAppRestorationNoProducts : PLYAlertMessage("No purchase to restore.")
    class InAppOptionChangedSuccess(renewalDate: String?) : PLYAlertMessage(
        if (renewalDate == null) "Your subscription will change at renewal." else "Your subscription will change on $renewalDate.")
}
