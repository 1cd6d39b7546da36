/*
 * Callback for the two outcomes of a custom-format ad load: loaded or failed.
 */
package com.jaldevan.balthazar.android.core.ads;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public interface AdLoaderCallback {

    void onCustomFormatAdLoaded(NativeCustomFormatAd customFormatAd);
    void onAdFailedToLoad();
}
