/*
 * Receives ad events from the ad list: AdsListAdapter reports each ad it places, and
 * AdsListViewHolder reports a click on an ad row.
 */
package com.jaldevan.balthazar.android.ui.ads.adsList;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.ads.AdsType;

public interface IAdsListPresenter {

    void trackDisplayAdEvent(AdsType adsType, NativeCustomFormatAd nativeCustomFormatAd);

    void onAdClicked(AdsType adsType, NativeCustomFormatAd nativeCustomFormatAd);
}
