package com.jaldevan.balthazar.android.core.utils;

import androidx.core.util.Pair;

import com.google.gson.internal.LinkedTreeMap;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserProfileUtils {

    private static final String FIELD_WISHED_DOMAIN = "wishedDomain";

    private static final List<String> FIELDS_TO_DISPLAY_FOR_REPORTING_CONTENT = Arrays.asList(
            "currentDegree", "branch", "levelOfEducation",
            "major", "minor");

    private UserProfileUtils() {
    }

    /**
     * Joins the "name" of each Map item that has a String name, e.g. "A (x, y) " then separator
     * then "B". Items that are not maps, or have no String name, are skipped without adding a
     * separator. Subfield names are de-duplicated through a HashSet, so their order is not fixed.
     */
    public static String getStringValueForList(String fieldName, List fieldValue, String separator) {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < fieldValue.size(); i++) {

            Object rawObject = fieldValue.get(i);
            if (rawObject instanceof Map) {
                Map<?, ?> rawValue = (Map<?, ?>) rawObject;
                Object masterName = rawValue.get("name");
                if (masterName instanceof String) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(separator);
                    }
                    String displayedMasterName = checkWishedDomainDisplayName(fieldName, (String)masterName);
                    stringBuilder.append(displayedMasterName);

                    Object subfieldNames = rawValue.get("subfieldNames");
                    if (subfieldNames instanceof List) {
                        List subfieldNamesList = (List) subfieldNames;
                        Set<String> subfieldNamesSet = new HashSet<>();
                        for (int j = 0; j < subfieldNamesList.size(); j++) {
                            Object subFieldNameObj = subfieldNamesList.get(j);
                            if (subFieldNameObj instanceof String) {
                                subfieldNamesSet.add((String) subFieldNameObj);
                            }
                        }
                        if (!subfieldNamesSet.isEmpty()) {
                            stringBuilder.append(" (");
                            String join = android.text.TextUtils.join(", ", subfieldNamesSet);
                            stringBuilder.append(join);
                            // The trailing space stays in the result, before the next separator or
                            // at the end.
                            stringBuilder.append(") ");
                        }
                    }
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * The name is case-insensitively matched against "wishedDomain"; only that field has its
     * master suffix stripped.
     */
    public static String checkWishedDomainDisplayName(final String fieldName, final String masterName) {

        if (FIELD_WISHED_DOMAIN.equalsIgnoreCase(fieldName)) {
            return FormUtils.removeMasterSuffix(masterName);
        } else {
            return masterName;
        }
    }

    /**
     * Emits one "- title : value" line per field, in the fixed order of
     * FIELDS_TO_DISPLAY_FOR_REPORTING_CONTENT. Fields that are absent or empty are skipped, and no
     * user gives "".
     */
    public static String extractUserInfoForReportingContent(ILoginDatasource loginDatasource) {
        final StringBuilder stringBuilder = new StringBuilder();

        final User loggedUser = loginDatasource.getLoggedUser();
        if (loggedUser != null && loggedUser.userProfile() != null && loggedUser.userProfile().profileItemList() != null) {
            final Map<String, Pair<String, String>> fieldsToDisplayMap = extractFieldsToDisplay(loggedUser.userProfile().profileItemList());
            for (String fieldName : FIELDS_TO_DISPLAY_FOR_REPORTING_CONTENT) {
                Pair<String, String> keyValuePair = fieldsToDisplayMap.get(fieldName);
                if (keyValuePair != null) {
                    stringBuilder.append("- ");
                    stringBuilder.append(keyValuePair.first);
                    stringBuilder.append(" : ");
                    stringBuilder.append(keyValuePair.second);
                    stringBuilder.append("\n");
                }
            }
        }
        return stringBuilder.toString();
    }

    private static Map<String, Pair<String, String>> extractFieldsToDisplay(List<UserProfileField> userProfileFieldList) {
        final Map<String, Pair<String, String>> fieldsToDisplayMap = new HashMap<>();
        // Null fields and values that are empty or neither String nor List are dropped. A later
        // field with the same name overwrites an earlier one.
        for (int i = 0, fieldsCount = userProfileFieldList.size(); i < fieldsCount; i++) {
            final UserProfileField field = userProfileFieldList.get(i);
            if (field == null) {
                continue;
            }
            final Object value = field.value();

            String formattedValue = null;
            if (value instanceof String && !TextUtils.isEmpty((String) value)) {
                formattedValue = (String) value;
            } else if (value instanceof List) {
                // A newline separator puts each list item on its own line under the same report
                // entry.
                formattedValue = getStringValueForList(field.name(), (List<?>) value, "\n");
            }

            if (!TextUtils.isEmpty(formattedValue)) {
                fieldsToDisplayMap.put(field.name(), new Pair<>(field.title(), formattedValue));
            }
        }
        return fieldsToDisplayMap;
    }

    public static String getUserLevelOfEducationDisplay(ILoginDatasource loginDatasource) {
        final User loggedUser = loginDatasource.getLoggedUser();
        if (loggedUser != null && loggedUser.userProfile() != null && loggedUser.userProfile().profileItemList() != null) {
            for (UserProfileField field : loggedUser.userProfile().profileItemList()) {
                if ("levelOfEducation".equalsIgnoreCase(field.name()) && field.value() instanceof String) {
                    return (String) field.value();
                }
            }
        }
        return "";
    }

    /**
     * Field names match case-insensitively and the first match wins. Null means either no such
     * field or a field whose value is null.
     */
    public static Object getValueForField(ILoginDatasource loginDatasource, String fieldKey) {
        final User loggedUser = loginDatasource.getLoggedUser();
        if (loggedUser != null && loggedUser.userProfile() != null && loggedUser.userProfile().profileItemList() != null) {
            for (UserProfileField field : loggedUser.userProfile().profileItemList()) {
                if (fieldKey.equalsIgnoreCase(field.name())) {
                    return field.value();
                }
            }
        }
        return null;
    }

    public static Object getValueForField(User user, String fieldKey) {

        if (user != null && user.userProfile() != null && user.userProfile().profileItemList() != null) {
            for (UserProfileField field : user.userProfile().profileItemList()) {
                if (fieldKey.equalsIgnoreCase(field.name())) {
                    return field.value();
                }
            }
        }
        return null;
    }

    public static Object getValueForField(UserProfile userProfile, String fieldKey) {

        if (userProfile != null && userProfile.profileItemList() != null) {
            for (UserProfileField field : userProfile.profileItemList()) {
                if (fieldKey.equalsIgnoreCase(field.name())) {
                    return field.value();
                }
            }
        }
        return null;
    }

    public static Object getValueIdForField(User user, String fieldKey) {

        if( user != null ) {
            return getValueIdForField(user.userProfile(), fieldKey);
        }
        return null;
    }

    public static Object getValueIdForField(UserProfile userProfile, String fieldKey) {
        if (userProfile != null && userProfile.profileItemList() != null) {
            for (UserProfileField field : userProfile.profileItemList()) {
                if (fieldKey.equalsIgnoreCase(field.name())) {
                    return field.valueId();
                }
            }
        }
        return null;
    }

    public static Object getValueIdForField(ILoginDatasource loginDatasource, String fieldKey) {
        final User loggedUser = loginDatasource.getLoggedUser();
        if (loggedUser != null && loggedUser.userProfile() != null && loggedUser.userProfile().profileItemList() != null) {
            for (UserProfileField field : loggedUser.userProfile().profileItemList()) {
                if (fieldKey.equalsIgnoreCase(field.name())) {
                    return field.valueId();
                }
            }
        }
        return null;
    }

    public static List<LinkedTreeMap<String, Object>> getTreeMapInfoList(UserSessionManager userSessionManager, String name) {
        List<LinkedTreeMap<String, Object>> values = new ArrayList<LinkedTreeMap<String, Object>>();

        final User loggedUser = userSessionManager.getLoggedUser();
        if (loggedUser != null && loggedUser.userProfile() != null && loggedUser.userProfile().profileItemList() != null) {

            for (UserProfileField userProfileField : loggedUser.userProfile().profileItemList()) {
                // Only LinkedTreeMap items, as produced by Gson for JSON objects, are collected;
                // other list items are ignored.
                if (name.equalsIgnoreCase(userProfileField.name()) && userProfileField.value() instanceof List<?>) {
                    List<?> subListValues = ((List<?>) userProfileField.value());
                    if (subListValues != null) {
                        for (Object object : subListValues) {
                            if (object instanceof LinkedTreeMap)
                                values.add((LinkedTreeMap<String, Object>) object);
                        }
                    }
                }
            }
        }

        return values;
    }

    /**
     * True only when neither association id is set and a multi-app id is stored.
     */
    public static boolean isUserNeedFreeLibrary(ILoginDatasource loginDatasource, SharedPreferencesUtils sharedPreferencesUtils) {
        Object userAssociatedAppIdObj = getValueIdForField(loginDatasource, "userAssociatedAppId");
        Object associatedAppIdObj = getValueIdForField(loginDatasource, "associatedAppId");

        return associatedAppIdObj == null && userAssociatedAppIdObj == null && sharedPreferencesUtils.getMultiAppId() != null;
    }

    public static boolean isAppAssociationExistsForThisApp(ILoginDatasource loginDatasource, SharedPreferencesUtils sharedPreferencesUtils) {
        Object associatedAppIdObj = getValueIdForField(loginDatasource, "associatedAppId");
        // The comparison ignores case, and a stored app id of null never matches.
        return associatedAppIdObj != null && associatedAppIdObj.toString().equalsIgnoreCase(sharedPreferencesUtils.getAdamAppId());
    }

    public static boolean isAssociationExists(ILoginDatasource loginDatasources) {
        Object associatedAppIdObj = getValueIdForField(loginDatasources, "associatedAppId");
        Object userAssociatedAppIdObj = getValueIdForField(loginDatasources, "userAssociatedAppId");

        return associatedAppIdObj != null || userAssociatedAppIdObj != null;
    }

    public static boolean checkMustRefreshProfilingStep(ILoginDatasource loginDataSource) {
        // True when the "refreshProfiling" object has any non-empty String "step", including
        // "all".
        Object obj = getValueForField(loginDataSource, "refreshProfiling");
        if (obj instanceof LinkedTreeMap) {
            LinkedTreeMap linkedTreeMap = (LinkedTreeMap<String, Object>) obj;
            Object step = linkedTreeMap.get("step");
            if (step instanceof String) {
                String stepStr = (String) step;
                if (!android.text.TextUtils.isEmpty(stepStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkMustRefreshProfilingAll(ILoginDatasource loginDatasource) {
        Object obj = getValueForField(loginDatasource, "refreshProfiling");
        if (obj instanceof LinkedTreeMap) {
            LinkedTreeMap linkedTreeMap = (LinkedTreeMap<String, Object>) obj;
            Object step = linkedTreeMap.get("step");
            if (step instanceof String) {
                String stepStr = (String) step;
                return !android.text.TextUtils.isEmpty(stepStr) && "all".equalsIgnoreCase(step.toString());
            }
        }
        return false;
    }

    public static boolean checkMustRefreshDisplayNameAndAvatar(ILoginDatasource loginDatasource) {
        Object displayNameObj = getValueForField(loginDatasource, "displayName");
        Object avatarObj = getValueIdForField(loginDatasource, "avatar");

        // A displayName and/or an avatar isn't/aren't set ? or empty Strings....
        return displayNameObj == null || avatarObj == null ||
        (displayNameObj instanceof String && avatarObj instanceof String && (TextUtils.isEmpty((String) displayNameObj) || TextUtils.isEmpty((String) avatarObj)));
    }
}
