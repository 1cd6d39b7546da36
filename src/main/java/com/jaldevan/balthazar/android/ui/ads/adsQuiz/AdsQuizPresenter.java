/*
 * Loads the quiz interstitial ad through AdsManager, pushes it to the view, and reports clicks and
 * displays to analytics and app events. A display is tracked only once both the image has loaded
 * and the page is visible. Whichever happens later triggers tracking, coordinated through
 * isPageVisible and pendingAdToTrack. Loader results reach the presenter through a weakly held
 * callback.
 */
package com.jaldevan.balthazar.android.ui.ads.adsQuiz;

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

import timber.log.Timber;

class AdsQuizPresenter extends BasePresenter<AdsQuizMvp.IView> implements AdsQuizMvp.IPresenter {
    private final AdsManager adsManager;
    private final IAnalyticsManager analyticsManager;
    private final IBusinessDatasource contentDatasource;
    private final AppEventsManager appEventsManager;
    /**
     * Ad currently shown, replaced on each refreshAd (including with null). Both click and
     * impression reporting read it.
     */
    private NativeCustomFormatAd templateAd;

    private boolean isPageVisible;
    /**
     * Set when the image loads while the page is hidden, so tracking runs on the next
     * onFragmentBecameVisible.
     */
    private boolean pendingAdToTrack;

    AdsQuizPresenter(AdsManager adsManager, IAnalyticsManager analyticsManager, IBusinessDatasource contentDatasource,
                     AppEventsManager appEventsManager) {
        this.adsManager = adsManager;
        this.analyticsManager = analyticsManager;
        this.contentDatasource = contentDatasource;
        this.appEventsManager = appEventsManager;
    }

    @Override
    public void loadAd(int indexAd) {
        // The result arrives through QuizAdLoaderCallback, which forwards a loaded ad to refreshAd
        // and a failure to the view.
        adsManager.loadQuizInsterstitialAd(false, new QuizAdLoaderCallback(this, indexAd));
    }

    @Override
    public void onAdClicked() {
        // A click is reported twice: as a sponsor redirect with the QUIZ analytics value, and as
        // an ad-clicked app event.
        SponsorUtils.onSponsorRedirect(analyticsManager, contentDatasource, this.templateAd, view, AdsType.QUIZ.analyticsValue());
        this.appEventsManager.trackAppEvent(this.appEventsManager.createAdClickedAppEvent(this.templateAd, AdsType.QUIZ));
    }

    @Override
    public void refreshBottomButton() {
        if (view != null) {
            view.displayAdsNextButton();
        }
    }

    @Override
    public void onValidateButtonClicked() {
        view.onAdsNextButtonClicked();
    }

    @Override
    public void onAdImageLoaded() {
        // Example: the image finishes while the page is off-screen, so the flag is set. When the
        // page is resumed, onFragmentBecameVisible tracks once and clears the flag.
        if (isPageVisible) {
            trackAdDisplayed();
        } else {
            pendingAdToTrack = true;
        }
    }

    private void trackAdDisplayed() {
        // Errors are logged, not passed on. Nothing is tracked while templateAd is null.
        try {
            if (templateAd != null) {
                AnalyticsUtils.trackAdDisplayedEvent(analyticsManager, contentDatasource, AdsType.QUIZ.analyticsValue(), SponsorUtils.getSponsorInfoId(templateAd));
                // Reports the impression to the Google Mobile Ads SDK for this custom-format ad.
                templateAd.recordImpression();
                appEventsManager.trackAppEvent(appEventsManager.createAdDisplayedAppEvent(templateAd, AdsType.QUIZ));
            }
        } catch (Exception e) {
            Timber.e("Error tracking Ad Quiz Interstitial");
        }
    }

    @Override
    public void refreshAd(NativeCustomFormatAd nativeCustomFormatAd) {
        this.templateAd = nativeCustomFormatAd;

        // With no view attached, the ad is stored but not shown until another refreshAd.
        if (view != null) {
            if (this.templateAd == null) {
                view.displayProgressBar();
            } else {
                view.displayAd(this.templateAd);
            }
        }
    }

    @Override
    public void onFragmentBecameVisible() {
        this.isPageVisible = true;
        // trackAdDisplayed catches its own errors, so the flag is always cleared after this call
        // and the ad is tracked at most once per pending load.
        if (pendingAdToTrack) {
            trackAdDisplayed();
            pendingAdToTrack = false;
        }
    }

    @Override
    public void onFragmentBecameNotVisible() {
        // While hidden, a later image load is deferred again rather than tracked.
        this.isPageVisible = false;
    }

    /**
     * The view sets its skip flag, so a QuizActivity host skips the page on resume.
     */
    private void onAdFailedToLoad() {
        if (view != null) {
            view.onAdFailedToLoad();
        }
    }

    /**
     * Holds the presenter weakly, so a slow ad request does not keep it reachable. Results
     * arriving after the presenter is collected are dropped.
     */
    private static class QuizAdLoaderCallback implements AdLoaderCallback {
        private final WeakReference<AdsQuizPresenter> presenterWeak;
        private int indexAd;

        private QuizAdLoaderCallback(AdsQuizPresenter presenter, int indexAd) {
            this.presenterWeak = new WeakReference<>(presenter);
            this.indexAd = indexAd;
        }

        @Override
        public void onCustomFormatAdLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
            AdsQuizPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.refreshAd(nativeCustomFormatAd);
            }
        }

        @Override
        public void onAdFailedToLoad() {
            AdsQuizPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.onAdFailedToLoad();
            }
        }
    }
}
