package com.jaldevan.balthazar.android.core

import com.jaldevan.balthazar.android.core.nomadplus.IPurchaseSDKWrapper
import com.jaldevan.balthazar.android.core.nomadplus.FentenoSDKWrapper

/**
 * Gives flavor-specific implementations behind interfaces; this one always returns a new
 * FentenoSDKWrapper.
 */
object FlavorFactory {

    fun getPurchaseSDKWrapper(): IPurchaseSDKWrapper {
        return FentenoSDKWrapper()
    }

}
