/*
 * Drives the interstitial screen. loadInterstitialAd takes the ad already held by AdsManager or
 * requests one through a callback. A loaded ad is passed to the view with any preloaded bitmap,
 * then counted as displayed in analytics, as an impression and as an app event.
 * interstitialTemplateAd is shared between loading and clicking, so onAdClicked relies on a prior
 * load. Clicking, closing and a failed load each call releaseInterstitialAd, and closing or
 * failure then finish the view if one is attached.
 */
package com.jaldevan.balthazar.android.ui.ads.interstitial;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback;
import com.jaldevan.balthazar.android.core.ads.AdsManager;
import com.jaldevan.balthazar.android.core.ads.AdsType;
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.SponsorUtils;

import java.lang.ref.WeakReference;

class InterstitialAdPresenter extends BasePresenter<InterstitialAdMvp.IView>
    implements InterstitialAdMvp.IPresenter {

  private final AdsManager adsManager;
  private final IAnalyticsManager analyticsManager;
  private final IBusinessDatasource businessDatasource;
  private final boolean isTablet;
  private final AppEventsManager appEventsManager;

  /**
   * Null until loadInterstitialAd finds a held ad or the load callback stores one.
   */
  private NativeCustomFormatAd interstitialTemplateAd;

  InterstitialAdPresenter(AdsManager adsManager, IAnalyticsManager analyticsManager,
      IBusinessDatasource businessDatasource, AppEventsManager appEventsManager, boolean isTablet) {
    this.adsManager = adsManager;
    this.analyticsManager = analyticsManager;
    this.businessDatasource = businessDatasource;
    this.isTablet = isTablet;
    this.appEventsManager = appEventsManager;
  }

  @Override
  public void loadInterstitialAd() {
    interstitialTemplateAd = this.adsManager.getInterstitialAd();
    if(interstitialTemplateAd == null) {
      // No held ad, so the callback reports back later, possibly after the screen is gone.
      adsManager.loadInterstitialAd(isTablet, new InterstitialAdLoaderCallback(this));
    } else {
      onInterstitialAdLoaded(interstitialTemplateAd);
    }
  }

  @Override public void onAdClicked() {
    appEventsManager.trackAppEvent(appEventsManager.createAdClickedAppEvent(interstitialTemplateAd, AdsType.INTERSTITIAL));

    // The view is handed to the sponsor redirect, and then the held ad is released.
    SponsorUtils.onSponsorRedirect(analyticsManager, businessDatasource, interstitialTemplateAd, view, AdsType.INTERSTITIAL.analyticsValue());
    adsManager.releaseInterstitialAd();
  }

  @Override
  public void onAdCloseButtonClicked() {
    closeScreen();
  }

  private void onInterstitialAdLoaded(NativeCustomFormatAd interstitialTemplateAd) {
    // With no attached view, the ad is neither shown nor tracked.
    if(this.view != null) {
      if (interstitialTemplateAd != null) {
        // The view is shown the ad first; the displayed event, the impression and the app event
        // follow for the same ad.
        view.displayInterstitial(interstitialTemplateAd, adsManager.getPreloadedInterstitialBitmap());
        AnalyticsUtils.trackAdDisplayedEvent(this.analyticsManager, this.businessDatasource, AdsType.INTERSTITIAL.analyticsValue(), SponsorUtils.getSponsorInfoId(interstitialTemplateAd));
        interstitialTemplateAd.recordImpression();
            appEventsManager.trackAppEvent(appEventsManager.createAdDisplayedAppEvent(interstitialTemplateAd, AdsType.INTERSTITIAL));
      } else {
        // A null ad ends the screen at once, without calling releaseInterstitialAd.
        view.finishScreen();
      }
    }

  }

  private void onInterstitialAdFailedToLoad() {
    closeScreen();
  }

  private void closeScreen() {
    // The release happens even when the view is already detached.
    adsManager.releaseInterstitialAd();

    if(this.view != null) {
      this.view.finishScreen();
    }
  }

  private static class InterstitialAdLoaderCallback implements AdLoaderCallback {

    /**
     * Weak, so a pending ad request does not keep the presenter alive; if the presenter has been
     * collected, the result is dropped.
     */
    private final WeakReference<InterstitialAdPresenter> presenterWeak;

    private InterstitialAdLoaderCallback(InterstitialAdPresenter presenter) {
      this.presenterWeak = new WeakReference<>(presenter);
    }

    @Override
    public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
      InterstitialAdPresenter presenter = this.presenterWeak.get();
      if(presenter != null) {
        // The ad from this path is stored in interstitialTemplateAd, so onAdClicked tracks with it.
        presenter.interstitialTemplateAd = ad;
        presenter.onInterstitialAdLoaded(ad);
      }
    }

    @Override
    public void onAdFailedToLoad() {
      InterstitialAdPresenter presenter = this.presenterWeak.get();
      if(presenter != null) {
        presenter.onInterstitialAdFailedToLoad();
      }
    }
  }

}
