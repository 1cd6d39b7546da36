/*
 * Event carrying a three-state subscription status and the optional product vendor id it concerns.
 */
package com.jaldevan.balthazar.android.core.nomadplus

import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState

class NomadPlusSubcriptionStatusChangedEvent(val subscribed: BooleanThreeState, val productVendorId : String?) {

}
