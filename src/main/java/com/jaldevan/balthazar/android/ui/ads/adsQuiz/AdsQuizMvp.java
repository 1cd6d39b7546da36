/*
 * Contract between the quiz ad page and its presenter. The view methods are what the presenter
 * calls to show the ad, the loader, the next button or a failure. The presenter methods are what
 * the fragment calls on lifecycle changes, clicks and image load.
 */
package com.jaldevan.balthazar.android.ui.ads.adsQuiz;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface AdsQuizMvp {
    interface IView extends Mvp.IView, ISponsorFormRedirectView {
        void displayAd(NativeCustomFormatAd nativeCustomFormatAd);

        void onAdFailedToLoad();

        void displayAdsNextButton();

        void onAdsNextButtonClicked();

        void displayProgressBar();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void loadAd(int indexAd);

        void onAdClicked();

        void refreshBottomButton();

        void onValidateButtonClicked();

        void onAdImageLoaded();

        /**
         * A null ad makes the presenter show the progress bar instead.
         */
        void refreshAd(NativeCustomFormatAd nativeCustomFormatAd);

        void onFragmentBecameVisible();

        void onFragmentBecameNotVisible();
    }
}
