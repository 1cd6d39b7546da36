/*
 * Contract between the interstitial screen and its presenter: the presenter loads the ad and
 * reacts to clicks and closing, while the view draws the ad with an optional preloaded bitmap and
 * finishes itself.
 */
package com.jaldevan.balthazar.android.ui.ads.interstitial;

import android.graphics.Bitmap;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface InterstitialAdMvp {

  interface IView extends Mvp.IView, ISponsorFormRedirectView {
    void displayInterstitial(NativeCustomFormatAd interstitialTemplateAd,
        Bitmap preloadedInterstitialBitmap);
    void finishScreen();
  }

  interface IPresenter extends Mvp.IPresenter<IView> {
    void loadInterstitialAd();
    void onAdClicked();
    void onAdCloseButtonClicked();
  }

}
