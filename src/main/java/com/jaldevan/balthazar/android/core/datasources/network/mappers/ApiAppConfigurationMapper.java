/*
 * Builds the AppConfigurations model from the Gson-bound ApiAppConfigurations. Extra apps and
 * associations go through ListMapper with the nested mappers below, and the timebomb goes through
 * ApiTimebombMapper. The six library book id fields are gathered into one map, and everything is
 * then passed positionally to AppConfigurations.create.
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
import com.jaldevan.balthazar.android.core.model.others.Timebomb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiAppConfigurationMapper implements Mapper<ApiAppConfigurations, AppConfigurations> {

    @Override
    public AppConfigurations map(ApiAppConfigurations item) {
        // A null response maps to a null model.
        if (item == null) {
            return null;
        }

        List<ExtraApp> extraApps = new ListMapper<>(new ApiExtraAppMapper()).map(item.extraApps);
        List<AppAssociation> appAssociations = new ListMapper<>(new ApiAppAssociationMapper()).map(item.appAssociations);

        // Without an android block no Timebomb is built, the same test that ApiTimebombMapper
        // makes itself.
        Timebomb timebomb = item.timeBomb == null || item.timeBomb.android == null ? null : new ApiTimebombMapper().map(item.timeBomb);

        // All six categories are always put, so the map holds six keys even when some ids are
        // null, since HashMap accepts null values.
        Map<CategoryLibraryType, String> libraryCategoryAndBookIdsMap = new HashMap<>();
        libraryCategoryAndBookIdsMap.put(CategoryLibraryType.ACTU, item.actu);
        libraryCategoryAndBookIdsMap.put(CategoryLibraryType.CULTURE, item.culture);
        libraryCategoryAndBookIdsMap.put(CategoryLibraryType.ORAL, item.oral);
        libraryCategoryAndBookIdsMap.put(CategoryLibraryType.ORIENTATION, item.orientation);
        libraryCategoryAndBookIdsMap.put(CategoryLibraryType.ANNALS, item.annals);
        libraryCategoryAndBookIdsMap.put(CategoryLibraryType.ESSENTIALS, item.essentials);

        // create is positional and several neighbours share a type: each frequency comes before
        // its start index, schoolBasketEveryDayDuration before schoolBasketFreq, resetPasswordUrl
        // before signupUrl, and multiAppEventsLimit sits far from multiProgressionLimit, so a swap
        // compiles silently and mixes up values.
        return AppConfigurations.create(item.appId, extraApps, appAssociations, item.progressionSynchroFrequency, item.contentSynchroFrequencyDay, item.multiProgressionLimit, item.numberOfHomeDisplayBeforeGDPR, timebomb, item.bristolMode, item.oxfordSponsorinfoId, libraryCategoryAndBookIdsMap, item.interstitialFreq, item.startInterstitialAfter, item.bannerFreq, item.startBannerAfter, item.schoolBasketEveryDayDuration, item.schoolBasketFreq, item.freeLibraryEnabled, item.avatarIds, item.resetPasswordUrl, item.signupUrl, item.multiAppEventsLimit, item.emailSupport, item.upcomingEventDays);
    }

    private static class ApiExtraAppMapper implements Mapper<ApiExtraApp, ExtraApp> {

        @Override
        public ExtraApp map(ApiExtraApp apiExtraApp) {
            // A null element maps to null.
            if (apiExtraApp == null) {
                return null;
            }

            return ExtraApp.create(apiExtraApp.id, apiExtraApp.name, apiExtraApp.apiKey);
        }
    }

    private static class ApiAppAssociationMapper implements Mapper<ApiAppAssociation, AppAssociation> {

        @Override
        public AppAssociation map(ApiAppAssociation apiAppAssociation) {
            // Same null handling as ApiExtraAppMapper.
            if (apiAppAssociation == null) {
                return null;
            }

            return AppAssociation.create(apiAppAssociation.appId, apiAppAssociation.type, apiAppAssociation.value);
        }
    }
}
