/*
 * Forwards analytics calls to Firebase Analytics. Page views become a screenView event, actions
 * become events named after the action, and the signed-in user becomes a user id plus user
 * properties. AppsFlyer install attribution, stored as JSON in shared preferences, is copied into
 * user properties at construction and again after every setUser call. Properties taken from the
 * user are recorded so that a later logout can null them out. The attribution and appsflyerId
 * properties are not recorded and stay set.
 */
package com.jaldevan.balthazar.android.core.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

class FirebaseAnalyticsTracker implements IAnalyticsTracker {

    private final FirebaseAnalytics tracker;
    /**
     * Names of the user properties set from a User, kept so that setUser(null) can reset each one.
     * Repeated logins may add duplicates, which only cause the same property to be reset twice.
     */
    private final List<String> userPropertiesSet;
    private final Context context;

    FirebaseAnalyticsTracker(final Context context) {
        // The application context is kept because setUser later passes it to the attribution step.
        this.context = context.getApplicationContext();
        this.tracker = FirebaseAnalytics.getInstance(context);
        this.userPropertiesSet = new ArrayList<>();
        // Set once here and never recorded in userPropertiesSet, so a logout does not clear it.
        this.tracker.setUserProperty("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        addAppsFlyerAttributionData(context);
    }

    private void addAppsFlyerAttributionData(final Context context) {
        try {
            final String attributionData = SharedPreferencesUtils.getInstance(context).getAppsflyerInstallData();
            if (!TextUtils.isEmpty(attributionData)) {
                // Gson needs a TypeToken to keep the generic Map type; values arrive as Objects
                // and are turned to strings with toString when copied.
                Type typeToken = new TypeToken<Map<String, Object>>() {
                }.getType();
                final Map<String, Object> attributionDataMap = new Gson().fromJson(attributionData, typeToken);

                if (attributionDataMap != null) {
                    final Object campaignStatus = attributionDataMap.get("af_status");
                    // The status is compared case-insensitively. "Non-organic" copies media_source
                    // and campaign when present, "Organic" sets mediaSource to the literal
                    // Organic, and any other or missing status sets nothing.
                    if (campaignStatus != null && "Non-organic".equalsIgnoreCase(String.valueOf(campaignStatus))) {
                        final Object mediaSource = attributionDataMap.get("media_source");
                        final Object campaign = attributionDataMap.get("campaign");
                        if (mediaSource != null) {
                            this.tracker.setUserProperty("mediaSource", mediaSource.toString());
                        }
                        if (campaign != null) {
                            this.tracker.setUserProperty("campaign", campaign.toString());
                        }
                    } else if (campaignStatus != null && "Organic".equalsIgnoreCase(String.valueOf(campaignStatus))) {
                        this.tracker.setUserProperty("mediaSource", "Organic");
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e("Could not add AppsFlyerAttributionData to Firebase User properties");
        }
    }

    @Override
    public void setUser(final User user) {
        // Logout path: each recorded property is set to null, which removes it in Firebase, and
        // then the record is emptied.
        if (null == user) {
            for (int i = 0, size = userPropertiesSet.size(); i < size; i++) {
                tracker.setUserProperty(userPropertiesSet.get(i), null);
            }
            userPropertiesSet.clear();
        } else {
            // UserId / MemberId
            final String memberId = user.memberId();
            // The member id serves both as the Firebase user id and as a memberId property.
            tracker.setUserId(memberId);
            tracker.setUserProperty("memberId", memberId);
            userPropertiesSet.add("memberId");

            // Birthdate
            final Date birthdate = user.birthdate();
            // Sent in ISO 8601 form; a null birthdate leaves any value from an earlier login
            // untouched.
            if (birthdate != null) {
                tracker.setUserProperty("birthdate", ISO8601DateFormatter.formatDate(birthdate));
                userPropertiesSet.add("birthdate");
            }

            // Others properties
            final UserProfile userProfile = user.userProfile();
            if (null != userProfile) {
                final List<UserProfileField> userProfileFieldList = userProfile.profileItemList();
                if (null != userProfileFieldList) {
                    for (int i = 0; i < userProfileFieldList.size(); i++) {
                        final UserProfileField userProfileItem = userProfileFieldList.get(i);
                        final Object userProfileFieldValue = userProfileItem.value();
                        final String userProfileFieldName = userProfileItem.name();

                        // Blacklisted fields are never sent. Strings go out as they are. Lists are
                        // joined with ", " and sent only when both the name and the joined text
                        // are non-empty. Values of any other type are skipped.
                        if (!FormUtils.BLACKLISTED_FIELDS_FOR_SERVICES.contains(userProfileFieldName)) {
                            if (userProfileFieldValue instanceof String) { // Single value
                                tracker.setUserProperty(userProfileFieldName, (String) userProfileFieldValue);
                                userPropertiesSet.add(userProfileFieldName);
                            } else if (userProfileFieldValue instanceof List) { // Array value
                                //noinspection unchecked
                                final String listAsString = UserProfileUtils.getStringValueForList(null, (List<String>) userProfileFieldValue, ", ");
                                if (!TextUtils.isEmpty(userProfileFieldName) && !TextUtils.isEmpty(listAsString)) {
                                    tracker.setUserProperty(userProfileFieldName, listAsString);
                                    userPropertiesSet.add(userProfileFieldName);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reapplied after every user change, so the attribution properties remain even after a
        // logout.
        addAppsFlyerAttributionData(context);
    }

    @Override
    public void sendPage(final AnalyticsPage page, final String... params) {
        final Bundle eventParams = new Bundle();
        String pageName;

        // With params, the page name is treated as a format pattern: "quiz/%s" with "12" gives
        // "quiz/12". If the pattern does not fit the params and format throws, the raw name is
        // used.
        if (params != null && params.length > 0) {
            try {
                pageName = String.format(page.pageName(), params);
            } catch (Exception ex) {
                pageName = page.pageName();
            }
        } else {
            pageName = page.pageName();
        }

        eventParams.putString("screenName", pageName);
        tracker.logEvent("screenView", eventParams);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendAction(final AnalyticsAction action, final Map<String, String> params) {
        final Bundle eventParams = new Bundle();

        // A null map yields an event with no parameters.
        if (params != null) {
            final Set<Map.Entry<String, String>> entrySet = params.entrySet();
            switch (action) {
                case LOGIN:
                case SIGN_UP:
                    // Login and sign-up forward only the sign-up method entry and drop every other
                    // param; if that entry is absent, the key is stored with a null value.
                    final String signUpMethod = params.get(FirebaseAnalytics.Param.SIGN_UP_METHOD);
                    eventParams.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signUpMethod);
                    break;
                default:
                    for (Map.Entry<String, String> entry : entrySet) {
                        eventParams.putString(entry.getKey(), entry.getValue());
                    }
                    break;
            }
        }
        // The event name comes from actionName(), so each action maps to one Firebase event.
        tracker.logEvent(action.actionName(), eventParams);
    }
}
