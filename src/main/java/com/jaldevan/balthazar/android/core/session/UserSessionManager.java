/*
 * Holds the signed-in user in memory and mirrors every change to file storage through
 * FileContentStorage. After each write, it pushes the user to analytics, the batch push service
 * and AppsFlyer. One shared instance is built lazily, and its constructor reloads any stored user,
 * so isLoggedIn reflects the last session after a restart. Mutators edit or replace loggedUser and
 * then call writeLoggedUserToDisk, while logout clears memory, storage, push properties and the
 * stored parent user. Read helpers derive coaching, avatar, name, access-type and flag values from
 * profile fields, and fall back to defaults when a field is missing or has another type.
 */
package com.jaldevan.balthazar.android.core.session;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.internal.LinkedTreeMap;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.gcm.BalthazarBatchService;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.media.MediaType;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBooleanThreeStates;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class UserSessionManager {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed manager.
     */
    private volatile static UserSessionManager instance;


    /**
     * A null value means no session; every getter that reads the profile must tolerate it.
     */
    private User loggedUser;
    private User parentUser;
    private final FileContentStorage contentStorage;
    private final IAnalyticsManager analyticsManager;
    private final SharedPreferencesUtils sharedPreferencesUtils;
    private final IStaticContentManager staticContentMananger;

    private UserSessionManager(FileContentStorage contentStorage, IAnalyticsManager analyticsManager, SharedPreferencesUtils sharedPreferencesUtils, IStaticContentManager staticContentMananger){
        this.contentStorage = contentStorage;
        this.analyticsManager = analyticsManager;
        this.sharedPreferencesUtils = sharedPreferencesUtils;
        this.staticContentMananger = staticContentMananger;
        readLoggedUserFromDisk();
    }


    /**
     * The arguments are used only by the first call that creates the instance; later calls ignore
     * them and return the existing manager.
     */
    public static UserSessionManager getInstance(FileContentStorage contentStorage, IAnalyticsManager analyticsManager, SharedPreferencesUtils sharedPreferencesUtils, IStaticContentManager staticContentMananger) {
        if (instance == null){
            synchronized (UserSessionManager.class) {
                if (instance == null){
                    instance = new UserSessionManager(contentStorage, analyticsManager, sharedPreferencesUtils,staticContentMananger);
                }
            }
        }
        return instance;
    }


    public boolean isLoggedIn(){
        return loggedUser != null;
    }


    public User getLoggedUser() {
        return loggedUser;
    }

    public void login(User loggedUser){
        this.loggedUser = loggedUser;
        writeLoggedUserToDisk();
    }

    /**
     * Identity fields come from the argument, but token, refreshToken, memberId and otherUsers are
     * kept from the current user, so the session credentials survive. loggedUser must be non-null
     * here. Incoming profile items are appended to the existing list in place rather than
     * replacing it, so a field present in both ends up twice. If either list is null, the new user
     * gets no profile from this step.
     */
    public void updateUser(User user) {
        User newUser = User.create(user.id(), user.username(), user.firstname(), user.lastname(), user.email(), user.gravatarUrl(), loggedUser.token(), loggedUser.refreshToken(), loggedUser.memberId(), user.birthdate(),loggedUser.otherUsers());
        newUser.setProfilingSubmitted(loggedUser.isProfilingSubmitted());
        if (user.userProfile() != null && user.userProfile().profileItemList() != null) {
            if(loggedUser.userProfile() != null && loggedUser.userProfile().profileItemList() != null){
                loggedUser.userProfile().profileItemList().addAll(user.userProfile().profileItemList());
                newUser.setUserProfile(loggedUser.userProfile());
            }
        }
        loggedUser = newUser;
        writeLoggedUserToDisk();
    }

    public void updatedUserProfile(UserProfile userProfile) {
        if(loggedUser != null) {
            loggedUser.setUserProfile(userProfile);
            writeLoggedUserToDisk();
        }
    }

    /**
     * For each form entry, every profile field whose name matches case-insensitively is replaced
     * at the same index. Text values use the custom text as the value and the form value as
     * valueId when custom text exists. For example, form "job" with value "other" and custom text
     * "Pilot" gives value "Pilot" with valueId "other". Without custom text, the form value is
     * stored with a null valueId. Three-state booleans keep the old valueId, and other value types
     * leave the field untouched. The user is written once, after all entries.
     */
    public void updateUserProfileWithFormValues(Map<String, FormFieldValue> formValues, Map<String, String> customFormTextValues ) {
        if(loggedUser != null && loggedUser.userProfile().profileItemList() != null) {
            for (Map.Entry<String, FormFieldValue> valueEntry : formValues.entrySet() ) {
                for (int i = 0; i < loggedUser.userProfile().profileItemList().size(); i++) {
                    UserProfileField userProfileField = (UserProfileField) loggedUser.userProfile().profileItemList().get(i);
                    if (valueEntry.getKey().equalsIgnoreCase(userProfileField.name())) {
                        if (valueEntry.getValue() instanceof FormFieldValueString) {
                            String newUserProfileValue = customFormTextValues.get(userProfileField.name());
                            if(TextUtils.isEmpty(newUserProfileValue)) {
                                UserProfileField newUserProfileField = UserProfileField.create(userProfileField.name(), userProfileField.title(), valueEntry.getValue().value(), null);
                                loggedUser.userProfile().profileItemList().set(i, newUserProfileField);
                            } else {
                                UserProfileField newUserProfileField = UserProfileField.create(userProfileField.name(), userProfileField.title(), newUserProfileValue, valueEntry.getValue().value());
                                loggedUser.userProfile().profileItemList().set(i, newUserProfileField);
                            }
                        } else if (valueEntry.getValue() instanceof FormFieldValueBooleanThreeStates) {
                            UserProfileField newUserProfileField = UserProfileField.create(userProfileField.name(), userProfileField.title(), valueEntry.getValue().value(), userProfileField.valueId());
                            loggedUser.userProfile().profileItemList().set(i, newUserProfileField);
                        }
                    }
                }
            }
            writeLoggedUserToDisk();
        }

    }

    /**
     * Only the first field named productsDetails (compared case-insensitively) gets the new list,
     * keeping its title and valueId. When no such field exists, nothing changes, but the user is
     * still written.
     */
    public void updateUserProfileProductDetails(List<LinkedTreeMap<String,Object>> productsDetails) {
        if(loggedUser != null && loggedUser.userProfile().profileItemList() != null) {
            for (int i = 0; i < loggedUser.userProfile().profileItemList().size(); i++) {
                UserProfileField userProfileField = loggedUser.userProfile().profileItemList().get(i);
                if ("productsDetails".equalsIgnoreCase(userProfileField.name())) {
                    UserProfileField newUserProfileField = UserProfileField.create(userProfileField.name(), userProfileField.title(), productsDetails,userProfileField.valueId());
                    loggedUser.userProfile().profileItemList().set(i, newUserProfileField);
                    break;
                }
            }
            writeLoggedUserToDisk();
        }

    }

    /**
     * Clearing memory first means any read during the storage cleanup already sees no session. The
     * parent user is removed as well, so the next login starts without it.
     */
    public void logout(){
        loggedUser = null;
        deleteLoggedUserFromDisk();
        deleteParentUser();
    }


    /**
     * Runs only from the constructor. SDK failures are caught and logged, so startup never fails
     * because of them and the loaded user stays in memory.
     */
    private void readLoggedUserFromDisk(){
        loggedUser = contentStorage.readLoggedUser();
        if(loggedUser != null){
            try {
                /* Initializing managers for user properties */
                analyticsManager.setUser(loggedUser);
                BalthazarBatchService.setUserProperties(loggedUser);
                AppsFlyerLib.getInstance().setCustomerUserId(loggedUser.memberId());
            }catch (Exception e){
                Timber.e("Error initializing user properties for SDKs");
            }
        }
    }

    /**
     * Unlike the read path, SDK calls here are not wrapped in a try, so their exceptions reach the
     * mutator that called this. When loggedUser is null, the SDK updates are skipped.
     */
    private void writeLoggedUserToDisk(){
        contentStorage.writeLoggedUser(loggedUser);
        if(loggedUser != null){
            analyticsManager.setUser(loggedUser);
            BalthazarBatchService.setUserProperties(loggedUser);
            AppsFlyerLib.getInstance().setCustomerUserId(loggedUser.memberId());
        }
    }


    private void deleteLoggedUserFromDisk(){
        contentStorage.deleteLoggedUser();
        BalthazarBatchService.resetUserProperties();
    }


    public boolean isProfilingSubmitted(){
        if(loggedUser == null){
            return false;
        }

        return loggedUser.isProfilingSubmitted();
    }

    /**
     * Storage is written even when no user is logged in, in which case a null user is passed to
     * writeLoggedUser.
     */
    public void setProfilingSubmitted() {
        if(loggedUser != null){
            loggedUser.setProfilingSubmitted(true);
        }
        writeLoggedUserToDisk();

    }

    public void unsetProfilingSubmitted(){
        if(loggedUser != null){
            loggedUser.setProfilingSubmitted(false);
        }
        writeLoggedUserToDisk();
    }

    /**
     * Unlike updatedUserProfile, a null profile is ignored here instead of being stored.
     */
    public void updateUserInfos( UserProfile userProfile) {
        if(loggedUser != null && userProfile != null) {
            loggedUser.setUserProfile(userProfile);
            writeLoggedUserToDisk();
        }

    }

    public void updateUserToken(String token, String refreshToken){
        if(loggedUser != null) {
            // The new tokens are written to disk, so a restart loads them.
            loggedUser = User.create(loggedUser,token,refreshToken);
            writeLoggedUserToDisk();
        }
    }

    /**
     * A null parent is ignored. The parent lives only in storage, and getParentUser reads storage
     * on each call.
     */
    public void saveParentUser(User parentUser){
        if(parentUser != null){
            contentStorage.writeParentUser(parentUser);
        }
    }

    public User getParentUser(){
        return contentStorage.readParentUser();
    }

    public void deleteParentUser(){
        contentStorage.deleteParentUser();
    }

    /**
     * Returns an empty string rather than null when no one is logged in.
     */
    public String getLoggedMemberId() {
        return loggedUser != null ? loggedUser.memberId() : "";
    }

    public String getCurrentAppId(){
        return sharedPreferencesUtils.getAdamAppId();
    }

    public String getMultiAppId() { return sharedPreferencesUtils.getMultiAppId(); }

    /** Coaching objectives **/

    public List<CoachingObjective> getAvailableCoachingObjectives() {
        return staticContentMananger.getCoachingObjectiveList();
    }


    /**
     * Tries two sources in order. First, it builds an objective from the coachingPlan map plus the
     * objective field. For example, a map with id "c1", objectiveValue "3" and minutesPerWeek
     * 90.0, with objective "run", gives CoachingObjective("c1", "3", "run", 90), where intValue
     * truncates the number. Otherwise, it looks up the objective id case-insensitively in the
     * static list. It returns null when neither source matches.
     */
    public CoachingObjective getUserCoachingObjective() {
        if(loggedUser != null) {

            try {
                Object coachingPlanValue = UserProfileUtils.getValueForField(loggedUser, "coachingPlan");
                Object coachingObjectiveValue = UserProfileUtils.getValueForField(loggedUser, "objective");
                if (coachingPlanValue instanceof LinkedTreeMap) {
                    LinkedTreeMap<String, Object> coachingObjectiveDetails = (LinkedTreeMap<String, Object>) coachingPlanValue;
                    Object id = coachingObjectiveDetails.get("id");
                    Object objectiveValue = coachingObjectiveDetails.get("objectiveValue");
                    Object minutesPerWeekValue = coachingObjectiveDetails.get("minutesPerWeek");
                    // All four type checks must pass; if any value is missing or of another type,
                    // control falls through to the static-list lookup.
                    if ((id instanceof String) && (objectiveValue instanceof String) && (minutesPerWeekValue instanceof Number) && (coachingObjectiveValue instanceof String)) {
                        return new CoachingObjective(id.toString(), objectiveValue.toString(), coachingObjectiveValue.toString(), ((Number) minutesPerWeekValue).intValue());
                    }
                }
            } catch(Exception e) {
                Timber.e("Error parsing coachingPlan");
            }
        }

        List<CoachingObjective> coachingObjectives = getAvailableCoachingObjectives();
        String userCoachingObjectiveId = FormUtils.getFieldStringValue(loggedUser,"objective");
        if(loggedUser != null && coachingObjectives != null && !com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(userCoachingObjectiveId)) {
            for (CoachingObjective coachingObjective : coachingObjectives) {
                if (userCoachingObjectiveId.equalsIgnoreCase(coachingObjective.getId())) {
                    return coachingObjective;
                }
            }
        }
        return null;
    }

    public ApiRanking getRanking(){
        return staticContentMananger.getRanking();
    }

    /**
     * Whenever a ranking exists, its school name is returned as it is. The profile field is
     * consulted only when there is no ranking, and "" is returned if that field is not a string.
     */
    public String getUserSchoolNameForRanking() {
        ApiRanking ranking = getRanking();
        if(ranking != null){
            return ranking.schoolInstitutName;
        }


        Object schoolInstitut = UserProfileUtils.getValueForField(loggedUser, "schoolInstitut");
        if(schoolInstitut instanceof String){
            return schoolInstitut.toString();
        }
        return "";
    }

    /**
     * The avatar is identified by the valueId of the avatar field, not its value. It is wrapped as
     * an image Media so storage can locate the cached file, and null is returned when there is no
     * id.
     */
    public File getUserAvatar(){
        String avatarId = getUserAvatarId();
        if( avatarId != null) {
            Media userAvatarMedia = new Media(avatarId, MediaType.IMAGE);
            return contentStorage.getMediumFile(userAvatarMedia);
        }
        return null;
    }

    public String getUserAvatarId(){
        Object avatar = UserProfileUtils.getValueIdForField(loggedUser, "avatar");
        if(avatar instanceof String){
            return avatar.toString();
        }
        return null;
    }

    public String getUserDisplayName(){
        Object displayName = UserProfileUtils.getValueForField(loggedUser, "displayName");
        if(displayName instanceof String){
            return displayName.toString();
        }
        return "";
    }

    /**
     * Falls back to STUDENT when the accessType field is absent or not a string; string values are
     * mapped by fromApiValue.
     */
    public MemberAccessType getUserAccessType(){
        Object displayName = UserProfileUtils.getValueForField(loggedUser, "accessType");
        if(displayName instanceof String){
            return MemberAccessType.Companion.fromApiValue(displayName.toString());
        }
        return MemberAccessType.STUDENT;
    }

    /**
     * Both checks go through getUserAccessType, so a user without the field counts as a student,
     * never as a parent.
     */
    public boolean isParentAccessType(){
        return MemberAccessType.PARENT == getUserAccessType() ;
    }

    public boolean isStudentAccessType(){
        return MemberAccessType.STUDENT == getUserAccessType() ;
    }

    /**
     * The == comparison with Boolean.TRUE means a missing field or a string such as "true" yields
     * false.
     */
    public boolean isEmailDeliverable(){
        Object emailDeliverable = UserProfileUtils.getValueForField(loggedUser, "emailDeliverable");
        return emailDeliverable == Boolean.TRUE;
    }

    public boolean isForceEmailCheck(){
        Object forceEmailCheck = UserProfileUtils.getValueForField(loggedUser, "forceEmailCheck");
        return forceEmailCheck == Boolean.TRUE;
    }
}
