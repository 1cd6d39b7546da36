/*
 * Converts the AppConfigurations model back into its Gson-bound ApiAppConfigurations form, the
 * reverse of ApiAppConfigurationMapper. Nested lists and the timebomb go through their own inverse
 * mappers, scalars are copied one by one, and the library book map is split back into six flat
 * fields.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers;

import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiAppAssociation;
import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiAppConfigurations;
import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiExtraApp;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType;
import com.jaldevan.balthazar.android.core.model.others.AppAssociation;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ExtraApp;

public class ApiAppConfigurationInverseMapper implements Mapper<AppConfigurations, ApiAppConfigurations> {

    @Override
    public ApiAppConfigurations map(AppConfigurations item) {
        // A null model maps to null rather than to an empty configuration.
        if (item == null) {
            return null;
        }

        ApiAppConfigurations ret = new ApiAppConfigurations();
        ret.appId = item.appId();

        // Lists and the timebomb are mapped only when present; otherwise the API fields stay null.
        if (item.extraApps() != null) {
            ret.extraApps = new ListMapper<>(new ApiExtraAppInverseMapper()).map(item.extraApps());
        }

        if (item.appAssociations() != null) {
            ret.appAssociations = new ListMapper<>(new ApiAppAssociationInverseMapper()).map(item.appAssociations());
        }

        if (item.timebomb() != null) {
            ret.timeBomb = new ApiTimebombInverseMapper().map(item.timebomb());
        }

        // The model's value in minutes lands in progressionSynchroFrequency, which Gson binds to
        // the progressionSynchroFrequencyMin key.
        ret.progressionSynchroFrequency = item.progressionSynchroFrequencyInMin();
        ret.contentSynchroFrequencyDay = item.contentSynchroFrequencyInDays();
        ret.numberOfHomeDisplayBeforeGDPR = item.numberOfHomeDisplayBeforeGDPR();
        ret.multiProgressionLimit = item.multiProgressionLimit();
        ret.multiAppEventsLimit = item.multiAppEventsLimit();
        ret.bristolMode = item.isBristolModeEnabled();
        ret.oxfordSponsorinfoId = item.oxfordSponsorinfoId();
        ret.freeLibraryEnabled = item.freeLibraryAllowed();
        // Each category missing from the map yields null for its field, and if the map itself is
        // null all six fields stay null.
        if (item.libraryBooksIds() != null) {
            ret.actu = item.libraryBooksIds().get(CategoryLibraryType.ACTU);
            ret.annals = item.libraryBooksIds().get(CategoryLibraryType.ANNALS);
            ret.essentials = item.libraryBooksIds().get(CategoryLibraryType.ESSENTIALS);
            ret.culture = item.libraryBooksIds().get(CategoryLibraryType.CULTURE);
            ret.oral = item.libraryBooksIds().get(CategoryLibraryType.ORAL);
            ret.orientation = item.libraryBooksIds().get(CategoryLibraryType.ORIENTATION);
        }
        ret.interstitialFreq = item.adQuizInterstitialFreq();
        ret.bannerFreq = item.adQuizBannerFreq();
        // The model's start indexes go to startInterstitialAfter and startBannerAfter, so the -1
        // field defaults are replaced by whatever the model holds.
        ret.startInterstitialAfter = item.adQuizInterstitialStartIndex();
        ret.startBannerAfter = item.adQuizBannerStartIndex();
        ret.schoolBasketFreq = item.schoolBasketFreq();
        ret.schoolBasketEveryDayDuration = item.schoolBasketEveryDayDuration();
        // The model's avatardIds list is assigned directly, with no element mapping.
        ret.avatarIds = item.avatardIds();
        ret.signupUrl = item.signupUrl();
        ret.resetPasswordUrl = item.resetPasswordUrl();
        ret.emailSupport = item.emailSupport();
        ret.upcomingEventDays = item.upcomingEventDays();

        return ret;
    }

    /**
     * Expects a non-null ExtraApp, since it reads from item without a check.
     */
    private static class ApiExtraAppInverseMapper implements Mapper<ExtraApp, ApiExtraApp> {

        @Override
        public ApiExtraApp map(ExtraApp item) {
            ApiExtraApp ret = new ApiExtraApp();
            ret.id = item.id();
            ret.apiKey = item.apiKey();
            ret.name = item.name();

            return ret;
        }
    }

    /**
     * Same contract as ApiExtraAppInverseMapper, applied to app associations.
     */
    private static class ApiAppAssociationInverseMapper implements Mapper<AppAssociation, ApiAppAssociation> {

        @Override
        public ApiAppAssociation map(AppAssociation item) {
            ApiAppAssociation ret = new ApiAppAssociation();
            ret.appId = item.appId();
            ret.type = item.type();
            ret.value = item.value();

            return ret;
        }
    }
}
