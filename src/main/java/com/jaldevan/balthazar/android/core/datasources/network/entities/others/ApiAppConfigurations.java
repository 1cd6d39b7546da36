/*
 * Gson-bound app configuration that ApiAppConfigurationMapper turns into AppConfigurations and
 * ApiAppConfigurationInverseMapper rebuilds from that model. Library book ids travel as six flat
 * string fields, which the mappers fold into and out of a map keyed by CategoryLibraryType.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.others;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiAppConfigurations
{
    @Expose
    @SerializedName("appId")
    public String appId;

    @Expose
    @SerializedName("extraApps")
    public List<ApiExtraApp> extraApps;

    @Expose
    @SerializedName("appAssociations")
    public List<ApiAppAssociation> appAssociations;

    @Expose
    @SerializedName("timeBomb")
    public ApiTimebomb timeBomb;

    @SerializedName("progressionSynchroFrequencyMin")
    public float progressionSynchroFrequency;

    @SerializedName("contentSynchroFrequencyDay")
    public float contentSynchroFrequencyDay;

    @SerializedName("multiProgressionLimit")
    public int multiProgressionLimit;

    @SerializedName("multiAppEventsLimit")
    public int multiAppEventsLimit;

    @SerializedName("numberOfHomeDisplayBeforeGDPR")
    public int numberOfHomeDisplayBeforeGDPR;

    @Expose
    @SerializedName("bristolMode")
    public boolean bristolMode;

    @Expose
    @SerializedName("oxfordSponsorinfoId")
    public String oxfordSponsorinfoId;

    @Expose
    @SerializedName("freeLibraryEnabled")
    public boolean freeLibraryEnabled;

    @Expose
    public String actu;

    @Expose
    public String essentials;

    @Expose
    public String culture;

    @Expose
    public String oral;

    @Expose
    public String orientation;

    @Expose
    public String annals;

    /**
     * The -1 initializers survive when a key is absent, because Gson builds this class through its
     * no-arg constructor, so -1 tells an absent key apart from an explicit 0.
     */
    @Expose
    public int startInterstitialAfter = -1;

    @Expose
    public int startBannerAfter = -1;

    @Expose
    public int interstitialFreq;

    @Expose
    public int bannerFreq;

    @Expose
    public int schoolBasketFreq = -1;

    @Expose
    public int schoolBasketEveryDayDuration = -1;

    @Expose
    public List<String> avatarIds;

    @Expose
    public String signupUrl;

    @Expose
    public String resetPasswordUrl;

    @Expose
    public String emailSupport;

    @Expose
    public int upcomingEventDays = -1;
}
