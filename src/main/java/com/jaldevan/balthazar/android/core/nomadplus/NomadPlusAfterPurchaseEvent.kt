/*
 * Event for the result of a purchase. The optional error is handed to BaseEvent, and the product
 * vendor id is carried along and may be null.
 */
package com.jaldevan.balthazar.android.core.nomadplus

import com.jaldevan.balthazar.android.core.datasources.events.BaseEvent
import com.jaldevan.balthazar.android.core.model.error.Error

class NomadPlusAfterPurchaseEvent(val error: Error?, val productVendorId : String?) : BaseEvent(error) {
    companion object {
        const val ERROR_PROFILE_NOT_MATCHING = "ERROR_PROFILE_NOT_MATCHING"
    }
}
