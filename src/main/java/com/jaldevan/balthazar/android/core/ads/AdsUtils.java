/*
 * Static helpers read named text assets out of a custom-format ad and turn quiz ad placement
 * settings into usable numbers. Each asset getter maps a null ad to an empty string. The deeplink
 * and URL getters also guard against a missing asset and trim the text. The placement getters
 * prefer the remote AppConfigurations value and fall back to the constants here when the config is
 * null or its value is out of range.
 */
package com.jaldevan.balthazar.android.core.ads;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;

import timber.log.Timber;

public class AdsUtils {

    /**
     * Fallback positions and spacing for quiz ads, used when AppConfigurations supplies none.
     */
    public static final int ADS_START_INDEX_QUIZ_INTERSTITIAL = 3;
    public static final int ADS_START_INDEX_QUIZ_BANNER = 1;

    public static final int ADS_INTERVAL_QUIZ_INTERSTITIAL = 4;
    public static final int ADS_INTERVAL_QUIZ_BANNER = 4;

    public static final int ADS_INTERVAL_DEFAULT = 4;
    private static final String TEMPLATE_INTERSTITIAL_DURATION_KEY = "interstitialDuration";
    private static final int DEFAULT_INTERSTITIAL_DURATION = 2;
    private static final String TEMPLATE_SPONSOR_ID_KEY = "sponsorId";
    private static final String TEMPLATE_SPONSOR_INFO_ID_KEY = "sponsorinfoId";
    private static final String TEMPLATE_IMAGE_CLOUDINARY_ID_KEY = "cloudinaryId";
    private static final String TEMPLATE_REDIRECTION_URL_KEY = "websiteIfNoMiniapp";
    private static final String TEMPLATE_DEEPLINK_KEY = "deeplink";

    @Deprecated
    public static int getInterstitialDuration(NativeCustomFormatAd customFormatAd) {
        // Defaults to 2 when the duration asset is missing or unparsable: "5" gives 5, while
        // "five" is logged and gives 2.
        int interstitialDuration = DEFAULT_INTERSTITIAL_DURATION;
        CharSequence durationText = customFormatAd.getText(TEMPLATE_INTERSTITIAL_DURATION_KEY);
        if (durationText != null) {
            try {
                interstitialDuration = Integer.parseInt(durationText.toString());
            } catch (final NumberFormatException ex) {
                Timber.d(ex, "Impossible to parse interstitial duration retrieved from ad: %s", durationText);
            }
        }
        return interstitialDuration;
    }

    public static CharSequence getSponsorId(NativeCustomFormatAd customFormatAd) {
        // Only a null ad maps to an empty string; otherwise the asset text is returned as the ad
        // gives it.
        return customFormatAd != null ? customFormatAd.getText(TEMPLATE_SPONSOR_ID_KEY) : "";
    }

    public static CharSequence getSponsorInfoId(NativeCustomFormatAd customFormatAd) {
        return customFormatAd != null ? customFormatAd.getText(TEMPLATE_SPONSOR_INFO_ID_KEY) : "";
    }

    public static CharSequence getCloudinaryId(NativeCustomFormatAd customFormatAd) {
        CharSequence cloudinary = customFormatAd != null ? customFormatAd.getText(TEMPLATE_IMAGE_CLOUDINARY_ID_KEY) : "";
        // Drops the extension, so "banner.png" becomes "banner"; a null ad or missing asset gives
        // an empty string.
        return cloudinary != null ? cloudinary.toString().replaceAll(".png", "") : "";
    }

    public static String getDeeplink(NativeCustomFormatAd customFormatAd) {
        if (customFormatAd == null) {
            return "";
        }
        CharSequence deeplink = customFormatAd.getText(TEMPLATE_DEEPLINK_KEY);
        return deeplink != null ? deeplink.toString().trim() : "";
    }

    public static String getUrl(NativeCustomFormatAd customFormatAd) {
        if (customFormatAd == null) {
            return "";
        }
        CharSequence url = customFormatAd.getText(TEMPLATE_REDIRECTION_URL_KEY);
        return url != null ? url.toString().trim() : "";
    }

    public static int getAdQuizInterstitialInterval(AppConfigurations appConfigurations) {
        // Zero or negative frequencies are rejected, so the result is always at least 1; a config
        // value of 0 yields 4.
        if (appConfigurations != null && appConfigurations.adQuizInterstitialFreq() > 0) {
            return appConfigurations.adQuizInterstitialFreq();
        }
        return ADS_INTERVAL_QUIZ_INTERSTITIAL;
    }

    public static int getAdQuizBannerInterval(AppConfigurations appConfigurations) {
        if (appConfigurations != null && appConfigurations.adQuizBannerFreq() > 0) {
            return appConfigurations.adQuizBannerFreq();
        }
        return ADS_INTERVAL_QUIZ_BANNER;
    }

    public static int getAdQuizBannerStartIndex(AppConfigurations appConfigurations) {
        // Unlike the intervals, a start index of 0 is accepted; only a negative value or a null
        // config falls back to 1.
        if (appConfigurations != null && appConfigurations.adQuizBannerStartIndex() >= 0) {
            return appConfigurations.adQuizBannerStartIndex();
        }
        return ADS_START_INDEX_QUIZ_BANNER;
    }

    public static int getAdQuizInterstitialStartIndex(AppConfigurations appConfigurations) {
        // A start index of 0 is kept, while a negative value or a null config gives 3.
        if (appConfigurations != null && appConfigurations.adQuizInterstitialStartIndex() >= 0) {
            return appConfigurations.adQuizInterstitialStartIndex();
        }
        return ADS_START_INDEX_QUIZ_INTERSTITIAL;
    }

    /**
     * Names the image asset key, the same key that getCloudinaryId reads.
     */
    public static String getClickedAsset() {
        return TEMPLATE_IMAGE_CLOUDINARY_ID_KEY;
    }
}
