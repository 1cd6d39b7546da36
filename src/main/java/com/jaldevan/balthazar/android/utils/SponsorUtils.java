/*
 * Reads the logged-in user's profile fields to decide sponsor eligibility. Also writes the
 * school-contact acceptance back, routes a clicked native ad either to a sponsor screen or to its
 * link, and downloads sponsor media with one fallback attempt. All methods are static and keep no
 * state. The profile readers scan the profile item list and stop at the first field whose name
 * matches. The redirect methods fetch sponsor info asynchronously and leave the view to hide its
 * progress indicator when the fetch completes.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBooleanThreeStates;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public final class SponsorUtils {

    public static final String DOMAIN_ABROAD_ID = "5e1de6da427d8c67e28406fc";
    public static final String DOMAIN_SCHOOL_LIFE_ID = "5d834e9770c8d50edec755c1";

    /**
     * Profile field name that isSchoolContactAccepted reads and acceptSchoolContact writes; the
     * read side matches it ignoring case.
     */
    private static final String USER_PROFILE_FIELD_SCHOOL_CONTACT_ACCEPTANCE = "schoolContactAcceptance";
    private static final String LEVEL_OF_EDUCATION = "levelOfEducation";


    private SponsorUtils() {}

    /**
     * Delegates to the User overload, so a null logged user yields false.
     */
    public static boolean isSchoolContactAccepted(final ILoginDatasource loginDatasource) {
        final User user = loginDatasource.getLoggedUser();

        return isSchoolContactAccepted(user);
    }

    /**
     * Only the first field named schoolContactAcceptance (in any case) is examined. A String
     * counts when it equals "true" ignoring case, a Boolean is used as is, and a BooleanThreeState
     * counts only when TRUE. Any other value type, a null value, a missing field or a missing
     * profile gives false.
     */
    public static boolean isSchoolContactAccepted(final User user) {
        boolean isAccepted = false;

        if (user != null && user.userProfile() != null && user.userProfile().profileItemList() != null) {
            for (final UserProfileField field : user.userProfile().profileItemList()) {
                if (USER_PROFILE_FIELD_SCHOOL_CONTACT_ACCEPTANCE.equalsIgnoreCase(field.name())){
                    if(field.value() != null){
                        if(field.value() instanceof String){
                            isAccepted = "true".equalsIgnoreCase(field.value().toString());

                        } else if(field.value() instanceof Boolean){
                            isAccepted = (Boolean)field.value();

                        } else if(field.value() instanceof BooleanThreeState
                                && BooleanThreeState.TRUE == (BooleanThreeState)field.value()){
                            isAccepted = true;
                        }
                    }
                    break;
                }
            }
        }
        return isAccepted;
    }

    /**
     * Returns a constant false whatever the user or configuration.
     */
    public static boolean ignoreWishedDomainMasterRule() {
        return false;
    }

    /**
     * Unlike the other readers, this matches the field name wishedDomain case-sensitively. The
     * valueId may be a single id String, or a List in which each Map entry contributes its "id"
     * value and non-Map items are skipped. The HashSet drops duplicates, and an absent field gives
     * an empty set, never null.
     */
    public static Set<String> getUserWishedDomains(User user) {
        final Set<String> userWishedDomains = new HashSet<>();

        if (user != null && user.userProfile() != null) {
            UserProfileField userProfileFieldWishedDomain = null;
            if (user.userProfile().profileItemList() != null) {
                for (UserProfileField userProfileField : user.userProfile().profileItemList()) {
                    if (android.text.TextUtils.equals("wishedDomain", userProfileField.name())) {
                        userProfileFieldWishedDomain = userProfileField;
                        break;
                    }
                }
            }
            if (userProfileFieldWishedDomain != null && userProfileFieldWishedDomain.valueId() != null) {
                if (userProfileFieldWishedDomain.valueId() instanceof String) {
                    userWishedDomains.add((String) userProfileFieldWishedDomain.valueId());

                } else if (userProfileFieldWishedDomain.valueId() instanceof List) {
                    for (Object object : (List) userProfileFieldWishedDomain.valueId()) {
                        if (object instanceof Map) {
                            userWishedDomains.add(((Map<String, String>) object).get("id"));
                        }
                    }
                }
            }
        }

        return userWishedDomains;
    }

    /**
     * Education level labels that exclude a user from the master group. isUserInMaster compares
     * them exactly, so case and accents must match the stored profile value.
     */
    private static final List<String> LEVELS_OF_EDUCATION_NOT_IN_MASTER = Arrays.asList(
            "6ème", "5ème", "4ème", "3ème", "Seconde", "Première", "Terminale", "1ère année", "2ème année",
            "5° ANNO - LICEO", // ITALY
            "2° Bachillerato", "1° Bachillerato" // SPAIN
    );
    /**
     * Ids of excluded education levels; a user is excluded when either the label or the id is
     * listed.
     */
    private static final List<String> LEVELS_OF_EDUCATION_IDS_NOT_IN_MASTER = Arrays.asList (
            "5e58da2dedcd7257317e288f",
            "5e58d9c3024e5c4dbaf6dfd1",
            "5e58d92aedcd7257317e2883"
    );

    /**
     * Scans for the first levelOfEducation field, and both its value and valueId must be Strings
     * or the result stays false. Example: the value "Terminale" gives false, while a label and id
     * found in neither list give true. A user with no such field counts as not in master.
     */
    public static boolean isUserInMaster(ILoginDatasource loginDatasource){
        boolean isUserInMaster = false;

        final User user = loginDatasource.getLoggedUser();
        if (user != null && user.userProfile() != null && user.userProfile().profileItemList() != null) {
            for (final UserProfileField field : user.userProfile().profileItemList()) {
                if (LEVEL_OF_EDUCATION.equalsIgnoreCase(field.name())) {

                    if (field.value() != null && field.value() instanceof String && field.valueId() instanceof String) {
                        isUserInMaster = !(LEVELS_OF_EDUCATION_NOT_IN_MASTER.contains(field.value().toString())
                            || LEVELS_OF_EDUCATION_IDS_NOT_IN_MASTER.contains(field.valueId().toString()));
                    }
                    break;
                }
            }
        }

        return isUserInMaster;
    }


    /**
     * Sends only this one field, set to BooleanThreeState.TRUE, through editProfilingForValues; no
     * other profile field is put in the map.
     */
    public static void acceptSchoolContact(ILoginDatasource loginDatasource){
        HashMap<String, FormFieldValue> profileMap = new HashMap<>();
        profileMap.put(USER_PROFILE_FIELD_SCHOOL_CONTACT_ACCEPTANCE, FormFieldValueBooleanThreeStates.create(BooleanThreeState.TRUE));
        loginDatasource.editProfilingForValues(profileMap);
    }

    private static String getSponsorId(NativeCustomFormatAd ad) {
        CharSequence sponsorId = AdsUtils.getSponsorId(ad);
        return sponsorId != null ? sponsorId.toString() : null;
    }

    /**
     * Converts the CharSequence from AdsUtils to a String and passes null through.
     */
    public static String getSponsorInfoId(NativeCustomFormatAd ad) {
        CharSequence sponsorInfoId = AdsUtils.getSponsorInfoId(ad);
        return sponsorInfoId != null ? sponsorInfoId.toString() : null;
    }

    /**
     * Without a sponsor info id, the ad link is opened directly. Otherwise the sponsor info is
     * fetched asynchronously. A null result or a draft sponsor falls back to opening the ad link;
     * any other result launches the sponsor screen and records the click event under the prefix.
     * hideAdClickedProgress runs last in every path, after any URL or screen has been launched.
     */
    public static void onSponsorRedirect(final IAnalyticsManager analyticsManager, final IBusinessDatasource businessDatasource, final NativeCustomFormatAd nativeAd, final ISponsorFormRedirectView sponsorView, final String prefixEventName) {
        final String sponsorInfoId = getSponsorInfoId(nativeAd);
        if (!TextUtils.isEmpty(sponsorInfoId)) {
            businessDatasource.fetchSponsorInfoWithMedias(sponsorInfoId, sponsoraWithMedias -> {
                if (sponsoraWithMedias == null || (sponsoraWithMedias.getSponsorInfo() != null && sponsoraWithMedias.getSponsorInfo().isDraft())) {
                    openAdUrl(analyticsManager, nativeAd, sponsorView);

                } else {
                    sponsorView.launchSponsorScreen(sponsorInfoId, sponsoraWithMedias, SponsorLeadEngagmentType.AD);
                    AnalyticsUtils.trackAdClickedEvent(analyticsManager, prefixEventName, sponsoraWithMedias.getSponsorInfo());
                }
                sponsorView.hideAdClickedProgress();
            });

        } else {
            openAdUrl(analyticsManager, nativeAd, sponsorView);
            sponsorView.hideAdClickedProgress();
        }
    }

    /**
     * Id-only variant with no ad to fall back on. A null or draft result does nothing beyond
     * hiding the progress, which happens in every path.
     */
    public static void onSponsorRedirect(final String sponsorInfoId, final IBusinessDatasource businessDatasource, final ISponsorFormRedirectView sponsorView) {
        if (!TextUtils.isEmpty(sponsorInfoId)) {
            businessDatasource.fetchSponsorInfoWithMedias(sponsorInfoId, sponsorWithMedias -> {
                if (sponsorWithMedias != null && (sponsorWithMedias.getSponsorInfo() == null || !sponsorWithMedias.getSponsorInfo().isDraft())) {
                    sponsorView.launchSponsorScreen(sponsorInfoId, sponsorWithMedias, SponsorLeadEngagmentType.AD);
                }
                sponsorView.hideAdClickedProgress();
            });

        } else {
            sponsorView.hideAdClickedProgress();
        }
    }

    /**
     * Opening follows a fixed priority: the ad URL, then the deeplink, then performClick on the
     * clicked asset name. Redirect tracking runs separately from that choice. The asset's text is
     * reported even when the URL or deeplink was opened, and nothing is tracked when the asset
     * name is empty, the ad is null or the asset has no text.
     */
    public static void openAdUrl(IAnalyticsManager analyticsManager, NativeCustomFormatAd nativeAd, ISponsorFormRedirectView sponsorView) {
        String adUrl = AdsUtils.getUrl(nativeAd);
        String adClickAssetName = AdsUtils.getClickedAsset();
        String adDeeplink = AdsUtils.getDeeplink(nativeAd);
        if (!TextUtils.isEmpty(adUrl)) {
            sponsorView.launchUrlIntent(adUrl);

        } else if (!TextUtils.isEmpty(adDeeplink)) {
            sponsorView.launchUrlIntent(adDeeplink);

        } else if (!TextUtils.isEmpty(adClickAssetName) && nativeAd != null) {
            nativeAd.performClick(adClickAssetName);
        }

        if (!TextUtils.isEmpty(adClickAssetName) && nativeAd != null) {
            CharSequence linkValue = nativeAd.getText(adClickAssetName);
            if (linkValue != null) {
                AnalyticsUtils.trackAdRedirectUrl(analyticsManager, String.valueOf(linkValue));
            }
        }
    }


    /**
     * Resolves the local destination file from the static content manager and starts a download
     * with the fallback allowed. An exception thrown during this setup is logged and the callback
     * is never called. A null media does nothing.
     */
    public static void forceMediaDownloading(final Context context, final Media media, final NetworkCallback<File> callback) {
        if (media != null) {
            try {
                File mediaFile = DatasourceFactory.getStaticContentManager(context).getMediumFile(media);
                doDownloadMediaFile(context, media.downloadUrl(), callback, mediaFile, true, media);

            } catch (Exception e) {
                Timber.w("Could not download media");
            }
        }
    }

    /**
     * Downloads into destinationFile and hands that file to the callback on success. On a first
     * failure, if the media has a distinct fallback URL, it retries once from the compressed
     * fallback URL into the same file. The retry passes false, so a second failure goes to the
     * callback and at most two attempts are made.
     */
    private static void doDownloadMediaFile(final Context context, final String downloadUrl, final NetworkCallback<File> callback, final File destinationFile, boolean fallbackOnFailure, final Media media) {
        DatasourceFactory.getNetworkManager(context).downloadFile(downloadUrl, destinationFile, new NetworkCallback<Void>() {

            @Override
            public void onSuccess(Void value) {
                if (callback != null) {
                    callback.onSuccess(destinationFile);
                }
            }

            @Override
            public void onError(com.jaldevan.balthazar.android.core.model.error.Error error) {
                if (fallbackOnFailure && media.hasDifferentFallbackUrl()) {
                    doDownloadMediaFile(context, media.getUrlCompressedFallback(), callback, destinationFile, false, media);

                } else {
                    // Exceptions thrown by the caller's onError are caught and logged, so they do
                    // not propagate out of the network callback.
                    try {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    } catch(Exception e) {
                        Timber.e("Error on sponsor image");
                    }
                }
            }
        });
    }


}
