/*
 * Works out which app id matches form or profile values using the app configuration held by an
 * IContentDatasource, finds the API key for an extra app, and answers a few fixed checks on the
 * package name, the request path and excluded ids. Both getMatchingAppId overloads turn their
 * input into (type, value) pairs and look each pair up through findInAppAssociations. That helper
 * hands back the previous result when nothing matches, so an earlier match survives later misses.
 * All methods are static and keep no state of their own.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.others.AppAssociation;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ExtraApp;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import timber.log.Timber;

public final class MultiAppUtils {

    /***** CONSTANT *****/

    private static final String APP_UNIQUE_PACKAGE_NAME = "com.jaldevan.jaldevan";
    /**
     * Only the first path segment of a request URL is compared against these names, exactly and
     * case-sensitively, because List.contains uses equals.
     */
    private static final List<String> FORCED_METHODS_WITH_CONTENT_APP_TOKEN = Arrays.asList("categories", "posts", "quizzes", "questions", "media");
    /**
     * Ids are matched exactly, so an id that differs only in case or whitespace is not found in
     * this list.
     */
    public static final List<String> FORBIDDEN_APP_IDS_FOR_LB_CONTENT_SYNC = Arrays.asList(
            "5be55a106da808db22c5c3f0",
            "5eaa82a8616f001b1239d5b0",
            "5f8873a3ccb58613c2cc5ddd",
            "5ea29831b041ec333b6a8a4a"
    );

    private MultiAppUtils() {

    }

    public static boolean isLibraryBookIdNotAllowedForContentSync(String libraryBookId) {
        boolean notAllowed = false;
        try {
            // A null id is simply not contained, so it counts as allowed.
            if (FORBIDDEN_APP_IDS_FOR_LB_CONTENT_SYNC.contains(libraryBookId)) {
                notAllowed = true;
            }
        } catch (Exception ignored) {
        }
        return notAllowed;
    }

    public static boolean isAppUnique(Context context) {
        // The package name is compared without regard to case, and a null context yields false
        // rather than throwing.
        return context != null && APP_UNIQUE_PACKAGE_NAME.equalsIgnoreCase(context.getPackageName());
    }

    public static boolean shouldForceRequestWithContentAppToken(HttpUrl url) {
        return url != null && url.pathSegments() != null && !url.pathSegments().isEmpty()
                && FORCED_METHODS_WITH_CONTENT_APP_TOKEN.contains(url.pathSegments().get(0));
    }

    @Deprecated
    public static boolean hasMultipApps(IContentDatasource contentDatasource) {
        // True only when a configuration exists and lists at least one extra app;
        // getAppConfigurations is called up to three times.
        return contentDatasource.getAppConfigurations() != null
                && contentDatasource.getAppConfigurations().extraApps() != null
                && !contentDatasource.getAppConfigurations().extraApps().isEmpty();
    }

    @Deprecated
    public static String getAppApiKey(String appId, IContentDatasource contentDatasource) {
        // A null or empty id returns null without reading the configuration.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        String appApiKey = null;
        AppConfigurations appConfigurations = contentDatasource.getAppConfigurations();
        if (appConfigurations != null && appConfigurations.extraApps() != null) {
            for (ExtraApp extraApp : appConfigurations.extraApps()) {
                // Ids are compared without regard to case, and the first matching extra app wins.
                // With no match, or with no configuration, the result stays null.
                if (appId.equalsIgnoreCase(extraApp.id())) {
                    appApiKey = extraApp.apiKey();
                    Timber.d("Found api key =  %s for app  %s", appApiKey, extraApp.name());
                    break;
                }
            }
        }
        return appApiKey;
    }

    @Deprecated
    public static String getMatchingAppId(IContentDatasource contentDatasource, List<Map<String, FormFieldValue>> formValuesMap) {
        String appId = null;
        AppConfigurations appConfigurations = contentDatasource.getAppConfigurations();
        if (appConfigurations != null && appConfigurations.appAssociations() != null
                && !appConfigurations.appAssociations().isEmpty()) {
            // Merging into one map lets a key in a later map replace the same key from an earlier
            // one.
            Map<String, FormFieldValue> allValuesCkass = new HashMap<>();
            for (Map<String, FormFieldValue> formValue : formValuesMap) {
                allValuesCkass.putAll(formValue);
            }
            // HashMap iteration order is unspecified, so when several entries match associations,
            // which one decides the result is not fixed.
            Iterator it = allValuesCkass.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // Entries whose value or inner value is null are skipped; any other value is
                // matched through its toString form.
                if (pair.getValue() != null && ((FormFieldValue) pair.getValue()).value() != null) {
                    String valueId = ((FormFieldValue) pair.getValue()).value().toString();
                    String type = (String) pair.getKey();
                    appId = findInAppAssociations(appId, appConfigurations.appAssociations(), type, valueId);
                }
                // Stops at the first entry that produced a non-empty app id.
                if (!TextUtils.isEmpty(appId)) {
                    break;
                }
            }
        }
        Timber.d("App Id = " + appId);
        return appId;
    }

    //When receiving custom data from @profile method
    public static String getMatchingAppId(IContentDatasource contentDatasource, UserProfile userProfile) {
        String appId = null;
        // Returns null when there is no profile or no item list; the datasource is only read after
        // this check.
        if (userProfile != null && userProfile.profileItemList() != null) {
            AppConfigurations appConfigurations = contentDatasource.getAppConfigurations();
            if (appConfigurations != null && appConfigurations.appAssociations() != null
                    && !appConfigurations.appAssociations().isEmpty()) {
                // Unlike the form-values overload, this loop does not stop early. Each later field
                // that matches replaces the app id, while a field with no match leaves the
                // previous one in place.
                for (UserProfileField item : userProfile.profileItemList()) {
                    try {
                        // A plain string value is used as is. A list whose first element is a Gson
                        // LinkedTreeMap contributes that element's id entry, and values of any
                        // other shape are ignored.
                        if (item.name() != null && item.valueId() instanceof String) {
                            String valueId = item.valueId().toString();
                            String type = item.name();
                            appId = findInAppAssociations(appId, appConfigurations.appAssociations(), type, valueId);
                        } else if (item.name() != null && item.valueId() instanceof ArrayList
                                && !((ArrayList) item.valueId()).isEmpty()
                                && ((ArrayList) item.valueId()).get(0) instanceof LinkedTreeMap) {
                            // Only the first element of the list is considered. A missing id entry
                            // makes toString throw, which the catch below logs before moving on to
                            // the next field.
                            String valueId = ((LinkedTreeMap) ((ArrayList) item.valueId()).get(0)).get("id").toString();
                            String type = item.name();
                            appId = findInAppAssociations(appId, appConfigurations.appAssociations(), type, valueId);
                        }
                    } catch (Exception e) {
                        Timber.d("Error parsing multi-valued field");
                    }
                }
            }
            Timber.d("App Id from /profile = " + appId);
        }
        return appId;
    }


    /**
     * Both value and type are compared without regard to case, and the first association matching
     * both supplies the result. The incoming appId is returned unchanged when none matches.
     * Example: type school with value abc matches an association of type School and value ABC.
     */
    private static String findInAppAssociations(String appId, List<AppAssociation> appAssociations,
                                                String type, String valueId) {
        for (AppAssociation appAssociation : appAssociations) {
            if (valueId.equalsIgnoreCase(appAssociation.value()) && type.equalsIgnoreCase(appAssociation.type())) {
                appId = appAssociation.appId();
                break;
            }
        }
        return appId;
    }
}
