/*
 * Declares a value type with 24 read-only properties and one static factory. The factory passes
 * every argument, in declaration order, to AutoValue_AppConfigurations, which stores them in final
 * fields and supplies toString, equals and hashCode. Because the class is abstract, callers get
 * instances through create, and no state is shared between instances. Reference-typed properties,
 * including the lists, the map and timebomb, may be null, because the concrete class checks
 * nothing.
 */
package com.jaldevan.balthazar.android.core.model.others;

import com.jaldevan.balthazar.android.core.model.CategoryLibraryType;

import java.util.List;
import java.util.Map;

public abstract class AppConfigurations {

    /**
     * AutoValue_AppConfigurations implements each accessor by returning its stored field
     * unchanged. Its equals reads the other object through these accessors.
     */
    public abstract String appId();
    public abstract List<ExtraApp> extraApps();
    public abstract List<AppAssociation> appAssociations();
    public abstract float progressionSynchroFrequencyInMin();
    public abstract float contentSynchroFrequencyInDays();
    public abstract int multiProgressionLimit();
    public abstract int numberOfHomeDisplayBeforeGDPR();
    public abstract Timebomb timebomb();
    public abstract boolean isBristolModeEnabled();
    public abstract String oxfordSponsorinfoId();
    /**
     * The map is keyed by CategoryLibraryType and held by reference, so equality and hashing
     * follow the map's own equals and hashCode over its entries.
     */
    public abstract Map<CategoryLibraryType, String> libraryBooksIds();
    public abstract int adQuizInterstitialFreq();
    public abstract int adQuizInterstitialStartIndex();
    public abstract int adQuizBannerFreq();
    public abstract int adQuizBannerStartIndex();
    public abstract int schoolBasketEveryDayDuration();
    public abstract int schoolBasketFreq();
    public abstract boolean freeLibraryAllowed();
    public abstract List<String> avatardIds();
    public abstract String resetPasswordUrl();
    public abstract String signupUrl();
    public abstract int multiAppEventsLimit();
    public abstract String emailSupport();
    public abstract int upcomingEventDays();


    /**
     * Arguments reach the constructor by position in exactly this order. Six int parameters run in
     * a row from adQuizInterstitialFreq to schoolBasketFreq, so swapping two of them still
     * compiles. Any reordering here must therefore be matched in the call below and in the
     * constructor of AutoValue_AppConfigurations.
     */
    public static AppConfigurations create(String appId,
                                           List<ExtraApp> extraApps,
                                           List<AppAssociation> appAssociations,
                                           float progressionSynchroFrequencyInMin,
                                           float contentSynchroFrequencyInDays,
                                           int multiProgressionLimit,
                                           int numberOfHomeDisplayBeforeGDPR,
                                           Timebomb timebomb,
                                           boolean isBristolModeEnabled,
                                           String oxfordSponsorinfoId,
                                           Map<CategoryLibraryType, String> libraryBooksIds,
                                           int adQuizInterstitialFreq,
                                           int adQuizInterstitialStartIndex,
                                           int adQuizBannerFreq,
                                           int adQuizBannerStartIndex,
                                           int schoolBasketEveryDayDuration,
                                           int schoolBasketFreq,
                                           boolean freeLibraryAllowed,
                                           List<String> avatardIds,
                                           String resetPasswordUrl,
                                           String signupUrl,
                                           int multiAppEventsLimit,
                                           String emailSupport,
                                           int upcomingEventDays) {
        // Nothing is validated here or in the constructor: nulls, zero or negative counts and NaN
        // frequencies are all stored as given.
        return new AutoValue_AppConfigurations(appId, extraApps, appAssociations, progressionSynchroFrequencyInMin,
                contentSynchroFrequencyInDays, multiProgressionLimit, numberOfHomeDisplayBeforeGDPR, timebomb,
                isBristolModeEnabled, oxfordSponsorinfoId, libraryBooksIds, adQuizInterstitialFreq,
                adQuizInterstitialStartIndex, adQuizBannerFreq, adQuizBannerStartIndex,
                schoolBasketEveryDayDuration, schoolBasketFreq, freeLibraryAllowed, avatardIds, resetPasswordUrl,
                signupUrl, multiAppEventsLimit, emailSupport, upcomingEventDays);
    }
}
