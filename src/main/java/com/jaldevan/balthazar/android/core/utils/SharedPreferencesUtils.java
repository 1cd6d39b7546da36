/*
 * Persists app flags, counters, identifiers, a training reminder schedule and library caches in
 * one private SharedPreferences file, behind a lazily created process-wide singleton. getInstance
 * builds the single instance from the application context, and every accessor goes through
 * getSharedPreferencesInternal, which opens the named file on first use and reuses it afterwards.
 * Writes use apply, so they are queued asynchronously. Two setters post EventBus events when an
 * app id changes or is cleared, before the new value is written.
 */
package com.jaldevan.balthazar.android.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaldevan.balthazar.android.core.datasources.events.MainLibraryBookChangedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.UserFreeLibraryBookDeletedEvent;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Utility class that manages a {@link SharedPreferences}.
 */
public class SharedPreferencesUtils {

    /**
     * Serves both as the preferences file name and as the prefix of most keys, so changing it
     * would open a new empty file and rename those keys, leaving earlier values unreachable.
     */
    static final String SHARED_PREFERENCES_CACHE_NAME = "com.jaldevan.balthazar.android.core.sharedPrefs";

    public static final String MIXED_FORM_SUBMITTED = SHARED_PREFERENCES_CACHE_NAME + ".mixedFormSubmitted";
    public static final String RGPD_DIALOG_ALREADY_DISPLAYED = SHARED_PREFERENCES_CACHE_NAME + ".rgpdDialogAlreadyDisplayed";
    public static final String INTRO_VIDEO_DISPLAYED  = SHARED_PREFERENCES_CACHE_NAME + ".videoIntroDisplayed";
    public static final String INSTRUCTIONS_POPUP_DISPLAYED  = SHARED_PREFERENCES_CACHE_NAME + ".instructionsPopupDisplayed";
    public static final String APP_ID_ADAM_SHARED_PREFS_KEY  = SHARED_PREFERENCES_CACHE_NAME + ".appIdAdam";
    public static final String PARENT_APP_ID_ADAM_SHARED_PREFS_KEY  = SHARED_PREFERENCES_CACHE_NAME + ".parentAppId";
    public static final String APP_ID_ADAM_API_KEY = SHARED_PREFERENCES_CACHE_NAME + ".apiKeyAdam";
    public static final String PARENT_ADAM_API_KEY = SHARED_PREFERENCES_CACHE_NAME + ".parentApiKeyAdam";
    public static final String LAST_USER_EMAIL_USED = SHARED_PREFERENCES_CACHE_NAME + ".lastUserEmailUsed";
    public static final String LAST_ORAL_VIDEO_SAVED = SHARED_PREFERENCES_CACHE_NAME + ".lastOralVideoSaved";

    public static final String COUNT_HOME_DISPLAYED = SHARED_PREFERENCES_CACHE_NAME + ".countHomeDisplayed";

    public static final String LAST_LIBRARY_BOOKS_ZIP_UPDATED_AT = SHARED_PREFERENCES_CACHE_NAME + ".lastForcedSyncLibraryBooksUpdatedAt";
    public static final String LAST_FREE_LIBRARY_BOOKS_ZIP_UPDATED_AT = SHARED_PREFERENCES_CACHE_NAME + ".lastFreeForcedSyncLibraryBooksUpdatedAt";
    public static final String CURRENT_LIBRARY_BOOK_DISPLAYED = SHARED_PREFERENCES_CACHE_NAME + ".currentLibraryBookDisplayed";
    public static final String USER_ASSOCIATED_APP_ID_ADAM_SHARED_PREFS_KEY = SHARED_PREFERENCES_CACHE_NAME + ".appIdAdamFree";
    public static final String LIBRARY_BOOKS_IDS_IN_FREE_ZIP = SHARED_PREFERENCES_CACHE_NAME + ".libraryBooksIdsInFreeZip";
    public static final String LIBRARY_BOOKS_IDS_IN_PREMIUM_ZIP = SHARED_PREFERENCES_CACHE_NAME + ".libraryBooksIdsInPremiumZip";
    public static final String APPSFLYER_INSTALL_DATA = SHARED_PREFERENCES_CACHE_NAME + ".appsFlyerData";

    public static final String CACHED_SPONSORINFOS_EXISTS = SHARED_PREFERENCES_CACHE_NAME + ".sponsorsExists";
    public static final String CACHED_SPONSORINFOS_WISHED_DOMAINS_COUNT = SHARED_PREFERENCES_CACHE_NAME + ".sponsorsWishedDomainCount";

    /**
     * These keys are private, so their values are only read and written through the methods below.
     */
    private static final String NEED_APPLICATION_REGISTRATION_SHARED_PREF_KEY = SHARED_PREFERENCES_CACHE_NAME + ".needAppRegistration";
    private static final String LAST_KNOWN_DISCIPLINE_COUNT_PREF_KEY = SHARED_PREFERENCES_CACHE_NAME + ".disciplinesCount";
    /**
     * These two keys use a different prefix from SHARED_PREFERENCES_CACHE_NAME; keys are matched
     * as exact strings, so altering either prefix would orphan the stored counts.
     */
    private static final String COUNT_APP_OPENED = "com.jaldevan.sharedPrefs.appOpenedCount";
    private static final String COUNT_APP_OPENED_SINCE_FIRST_QUIZ_FINISHED = "com.jaldevan.sharedPrefs.appOpenedCountSinceFirstQuizFinished";

    /**
     * The three keys together hold the schedule written by saveTrainingPlanningDays: a
     * semicolon-joined list of Calendar.DAY_OF_WEEK numbers plus a single hour and minute shared
     * by every day.
     */
    public static final String TRAINING_PLANNING_REPEAT_DAYS = "com.jaldevan.sharedPrefs.trainingRepeatDays";
    public static final String TRAINING_PLANNING_REPEAT_TIME_HOUR = "com.jaldevan.sharedPrefs.trainingRepeatHour";
    public static final String TRAINING_PLANNING_REPEAT_TIME_MINUTE = "com.jaldevan.sharedPrefs.trainingRepeatMinutes";

    public static final String TAB_NOMAD_PLUS_VISITED_COUNT = "com.jaldevan.balthazar.android.core.sharedPrefs.tabNomadPlusVisitedCount";

    /**
     * Holds an int count rather than a boolean; hasLibraryRootBoxChildren reads it as a
     * three-state value.
     */
    private static final String LIBRARY_ROOTBOX_CHILDREN_EXIST  = SHARED_PREFERENCES_CACHE_NAME + ".hasLibraryBoxRootChildren";

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile SharedPreferencesUtils instance = null;

    /**
     * Always the application context passed in by getInstance, so the long-lived singleton holds
     * no reference to a shorter-lived component.
     */
    private Context context;
    /**
     * Opened lazily on first access and then reused by every accessor.
     */
    private SharedPreferences sharedPreferences;

    private SharedPreferencesUtils(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: only the first caller's context is used to build the instance, and
     * contexts passed on later calls are ignored.
     */
    public static SharedPreferencesUtils getInstance(final Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The context argument is used to open the file only if the singleton has not opened it yet;
     * the file is opened by name in private mode, so the same file results either way.
     */
    public static SharedPreferences getSharedPreferences(Context context){
        return getInstance(context).getSharedPreferencesInternal(context);
    }

    /**
     * Once the field is set, the context argument is ignored on all later calls.
     */
    private SharedPreferences getSharedPreferencesInternal(Context context){
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_CACHE_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Reads false until setRGPDDialogDisplayed has stored a value.
     */
    public boolean getRGPDDialogDisplayed(){
        return getSharedPreferencesInternal(context).getBoolean(RGPD_DIALOG_ALREADY_DISPLAYED, false);
    }

    public void setRGPDDialogDisplayed(boolean iDisplayed){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putBoolean(RGPD_DIALOG_ALREADY_DISPLAYED, iDisplayed);
        editor.apply();
    }

    public boolean isMixedFormSubmitted(){
        return getSharedPreferencesInternal(context).getBoolean(MIXED_FORM_SUBMITTED, false);
    }

    public void setMixedFormSubmitted(boolean isSubmitted){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putBoolean(MIXED_FORM_SUBMITTED, isSubmitted);
        editor.apply();
    }

    public boolean isVideoIntroDisplayed(){
        return getSharedPreferencesInternal(context).getBoolean(INTRO_VIDEO_DISPLAYED, false);
    }

    public void setVideoIntroDisplayed(boolean displayed){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putBoolean(INTRO_VIDEO_DISPLAYED, displayed);
        editor.apply();
    }

    public boolean isInstructionsPopupDisplayed(){
        return getSharedPreferencesInternal(context).getBoolean(INSTRUCTIONS_POPUP_DISPLAYED, false);
    }

    public void setInstructionsPopupDisplayed(boolean displayed){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putBoolean(INSTRUCTIONS_POPUP_DISPLAYED, displayed);
        editor.apply();
    }

    /**
     * Compares the new id with the stored one case-insensitively and posts
     * MainLibraryBookChangedEvent carrying the previous id only when a previous id exists,
     * differs, and the new id is not the stored multi app id. Example: stored "A", multi "M";
     * setting "B" posts an event for "A", setting "M" only logs, and the very first call (stored
     * null) posts nothing. appId must be non-null because equalsIgnoreCase is called on it.
     */
    public void setAdamAppId(final String appId){
        String previousAppId = getAdamAppId();
        if (!appId.equalsIgnoreCase(previousAppId) && previousAppId != null) {
            if (!appId.equalsIgnoreCase(getMultiAppId())) {
                // Main Library book has been changed during application use
                Timber.i("Main AdAM AppId was changed ");
                EventBus.getDefault().post(new MainLibraryBookChangedEvent(previousAppId));
            }
            else {
                Timber.i("App id reverted to multi app id");
            }
        }
        // The value is written after the event is posted, so a subscriber delivered on the posting
        // thread that reads getAdamAppId still sees the previous id.
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putString(APP_ID_ADAM_SHARED_PREFS_KEY, appId).apply();
    }

    public String getAdamAppId(){
        return getSharedPreferencesInternal(context).getString(APP_ID_ADAM_SHARED_PREFS_KEY, null);
    }

    /**
     * The multi app id is kept under the PARENT_APP_ID key and is what setAdamAppId compares
     * against to tell a revert from a real change.
     */
    public String getMultiAppId(){
        return getSharedPreferencesInternal(context).getString(PARENT_APP_ID_ADAM_SHARED_PREFS_KEY, null);
    }

    public void setMultiAppId(final String appId){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putString(PARENT_APP_ID_ADAM_SHARED_PREFS_KEY, appId).apply();
    }


    public String getAdamApiKey(){
        return getSharedPreferencesInternal(context).getString(APP_ID_ADAM_API_KEY, null);
    }

    public void setAdamApiKey(final String apiKey){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putString(APP_ID_ADAM_API_KEY, apiKey).apply();
    }

    public String getParentAdamApiKey(){
        return getSharedPreferencesInternal(context).getString(PARENT_ADAM_API_KEY, null);
    }

    public void setParentAdamApiKey(final String apiKey){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putString(PARENT_ADAM_API_KEY, apiKey).apply();
    }

    public void setNeedApplicationRegistration(final boolean needApplicationRegistration){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putBoolean(NEED_APPLICATION_REGISTRATION_SHARED_PREF_KEY, needApplicationRegistration).apply();
    }

    /**
     * Defaults to true, so registration is considered needed until
     * setNeedApplicationRegistration(false) has been stored.
     */
    public boolean isRegistrationNeeded() {
        return getSharedPreferences(context).getBoolean(NEED_APPLICATION_REGISTRATION_SHARED_PREF_KEY, true);
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    public int getLastKnownDisciplineCount(){
        return getSharedPreferences(context).getInt(LAST_KNOWN_DISCIPLINE_COUNT_PREF_KEY, 0);
    }

    public void setLastKnownDisciplineCount(final int count){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putInt(LAST_KNOWN_DISCIPLINE_COUNT_PREF_KEY, count).apply();
    }

    /**
     * Reads the stored count, adds one, stores and returns it; on a fresh install or after
     * resetAppOpenedCountForNextTime the first call returns 1.
     */
    public int increaseAppOpened(){
        int count = getAppOpenedCount() + 1;
        getSharedPreferencesInternal(context).edit().putInt(COUNT_APP_OPENED, count).apply();
        return count;
    }

    public int getAppOpenedCount(){
        return getSharedPreferences(context).getInt(COUNT_APP_OPENED, 0);
    }

    /**
     * Stores 0 rather than removing the key; the next increaseAppOpened then yields 1.
     */
    public void resetAppOpenedCountForNextTime(){
        getSharedPreferencesInternal(context).edit().putInt(COUNT_APP_OPENED, 0).apply();
    }

    /**
     * Same read-then-write increment as increaseAppOpened, starting from 0 when absent, but
     * without returning the new value.
     */
    public void increaseHomeDisplayedCount(){
        getSharedPreferencesInternal(context).edit()
                .putInt(COUNT_HOME_DISPLAYED, getHomeDisplayedCount()+1).apply();
    }

    public int getHomeDisplayedCount() {
        return getSharedPreferences(context).getInt(COUNT_HOME_DISPLAYED, 0);
    }

    /**
     * A null configuration is ignored. The main id is only seeded when none is stored, so a user's
     * later choice is not overwritten, while the multi id is replaced on every call. Because the
     * main id is null when it is seeded, setAdamAppId posts no change event in that case.
     */
    public void saveAppConfiguration(final AppConfigurations appConfigurations){
        if (appConfigurations != null) {
            if (getAdamAppId() == null) {
                setAdamAppId(appConfigurations.appId());
            }
            setMultiAppId(appConfigurations.appId());
        }
    }

    /**
     * The list must be non-null. An empty list clears the schedule by storing "", hour -1 and
     * minute 0, which getTrainingPlanningTime reads as no schedule. Otherwise days are stored in
     * list order with duplicates kept, and the time comes from the first calendar only. Example:
     * Monday 18:30 and Thursday 07:00 are stored as "2;5", 18 and 30, since Calendar.MONDAY is 2
     * and Calendar.THURSDAY is 5.
     */
    public void saveTrainingPlanningDays(List<Calendar> calendars){

        String repeatDays = "";
        int hour = -1;
        int minute = 0;

        if (!calendars.isEmpty()){
            List<Integer> daysOfWeek = new ArrayList<>();
            for (Calendar day: calendars) {
                daysOfWeek.add(day.get(Calendar.DAY_OF_WEEK));
            }
            repeatDays = TextUtils.join(";", daysOfWeek);
            hour = calendars.get(0).get(Calendar.HOUR_OF_DAY);
            minute = calendars.get(0).get(Calendar.MINUTE);
        }

        // Each of the three keys is written in its own edit and applied separately.
        getSharedPreferencesInternal(context).edit()
                .putString(TRAINING_PLANNING_REPEAT_DAYS, repeatDays).apply();

        getSharedPreferencesInternal(context).edit()
                .putInt(TRAINING_PLANNING_REPEAT_TIME_HOUR, hour).apply();

        getSharedPreferencesInternal(context).edit()
                .putInt(TRAINING_PLANNING_REPEAT_TIME_MINUTE, minute).apply();
    }

    /**
     * Returns the stored day numbers as strings, for example "2;5" becomes ["2", "5"]; returns an
     * empty list when nothing is stored.
     */
    public List<String> getTrainingPlanningDays(){
        String repeatDays = getSharedPreferences(context).getString(TRAINING_PLANNING_REPEAT_DAYS, "");
        if (!TextUtils.isEmpty(repeatDays)){
            return new ArrayList<>(Arrays.asList(repeatDays.split(";")));
        }
        return Collections.emptyList();
    }

    /**
     * Returns an empty list unless both the day list and a time are stored. Each stored day number
     * is parsed and passed with the planning time to CalendarUtils.getNextDateForDayOfWeek, and
     * the results keep the stored order. The values written by saveTrainingPlanningDays are always
     * numeric, so Integer.valueOf succeeds on them.
     */
    public List<Calendar> getTrainingPlanningDaysAsCalendar(){
        List<Calendar> daysOfWeek = new ArrayList<>();

        String repeatDays = getSharedPreferences(context).getString(TRAINING_PLANNING_REPEAT_DAYS, "");
        Calendar planningTime = getTrainingPlanningTime();

        if (!TextUtils.isEmpty(repeatDays) && planningTime != null){
            List<String> trainingPlanningDays = new ArrayList<>(Arrays.asList(repeatDays.split(";")));
            for (String day: trainingPlanningDays) {
                Calendar nextCalendarDate = CalendarUtils.getNextDateForDayOfWeek(Integer.valueOf(day), planningTime);
                daysOfWeek.add(nextCalendarDate);
            }
        }

        return daysOfWeek;
    }

    /**
     * An hour of -1 (the default, or the value saveTrainingPlanningDays writes for an empty list)
     * yields null. Otherwise the result is the current date and time with only hour and minute
     * replaced; seconds and milliseconds keep their current values.
     */
    public Calendar getTrainingPlanningTime(){
        Calendar planningTime = null;
        int planningHour = getSharedPreferences(context).getInt(TRAINING_PLANNING_REPEAT_TIME_HOUR, -1);
        int planningMinute = getSharedPreferences(context).getInt(TRAINING_PLANNING_REPEAT_TIME_MINUTE, 0);
        if (planningHour >= 0){
            planningTime = Calendar.getInstance();
            planningTime.set(Calendar.HOUR_OF_DAY, planningHour);
            planningTime.set(Calendar.MINUTE, planningMinute);
        }
        return planningTime;
    }

    /**
     * The counter stays at -1 until setReadyAppOpenedCountAfterFirstQuizFinished arms it, and
     * increments are skipped while it is negative. Example: -1 stays -1, while 0 becomes 1 and
     * then 2 on the next call.
     */
    public void increaseAppOpenedSinceFirstQuizFinished(){
        int count = getAppOpenedSinceFirstQuizFinishedCount();
        if(count >= 0) {
            count = count + 1;
            getSharedPreferencesInternal(context).edit().putInt(COUNT_APP_OPENED_SINCE_FIRST_QUIZ_FINISHED, count).apply();
        }
    }

    public int getAppOpenedSinceFirstQuizFinishedCount(){
        return getSharedPreferences(context).getInt(COUNT_APP_OPENED_SINCE_FIRST_QUIZ_FINISHED, -1);
    }

    /**
     * Only moves the counter from -1 to 0, so calling it again after counting has started does not
     * reset the count.
     */
    public void setReadyAppOpenedCountAfterFirstQuizFinished(){
        if (getAppOpenedSinceFirstQuizFinishedCount() == -1){
            getSharedPreferencesInternal(context).edit().putInt(COUNT_APP_OPENED_SINCE_FIRST_QUIZ_FINISHED, 0).apply();
        }
    }

    public void setLastUserEmailUsed(String email){
        getSharedPreferencesInternal(context).edit()
                .putString(LAST_USER_EMAIL_USED, email).apply();
    }

    public String getLastUserEmailUsed(){
        return getSharedPreferencesInternal(context).getString(LAST_USER_EMAIL_USED, null);
    }

    public void setLastOralVideoSaved(String videoId){
        getSharedPreferencesInternal(context).edit()
                .putString(LAST_ORAL_VIDEO_SAVED, videoId).apply();
    }

    public String getLastOralVideoSaved(){
        return getSharedPreferencesInternal(context).getString(LAST_ORAL_VIDEO_SAVED, null);
    }

    /**
     * Dates are stored as ISO 8601 strings through ISO8601DateFormatter; a null date stores null,
     * which SharedPreferences treats as removing the key.
     */
    public void setLastLibraryBooksZipUpdatedAt(Date updatedAt){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putString(LAST_LIBRARY_BOOKS_ZIP_UPDATED_AT, updatedAt != null ? ISO8601DateFormatter.formatDate(updatedAt): null).apply();
    }

    /**
     * Parses whatever string is stored, or null when the key is absent.
     */
    public Date getLastLibraryBooksZipUpdatedAt(){
        return ISO8601DateFormatter.parseISOString(getSharedPreferencesInternal(context).getString(LAST_LIBRARY_BOOKS_ZIP_UPDATED_AT, null));
    }

    /**
     * Same storage scheme as setLastLibraryBooksZipUpdatedAt, under a separate key for the free
     * zip.
     */
    public void setFreeLastLibraryBooksZipUpdatedAt(Date updatedAt){
        SharedPreferences.Editor editor = getSharedPreferencesInternal(context).edit();
        editor.putString(LAST_FREE_LIBRARY_BOOKS_ZIP_UPDATED_AT, updatedAt != null ? ISO8601DateFormatter.formatDate(updatedAt): null).apply();
    }

    public Date getFreeLastLibraryBooksZipUpdatedAt(){
        return ISO8601DateFormatter.parseISOString(getSharedPreferencesInternal(context).getString(LAST_FREE_LIBRARY_BOOKS_ZIP_UPDATED_AT, null));
    }

    public String getCurrentLibraryBookDisplayed(){
        // If no book to display was set by the user, fall back to the user's free AdAM app id.
        return getSharedPreferencesInternal(context).getString(CURRENT_LIBRARY_BOOK_DISPLAYED, getUserFreeAdamAppId());
    }

    public void setCurrentLibraryBookDisplayed(String appId){
        getSharedPreferencesInternal(context).edit()
                .putString(CURRENT_LIBRARY_BOOK_DISPLAYED, appId).apply();
    }

    public int getTabNomadPlusVisitedCountAsNotSubscribed(){
        return getSharedPreferences(context).getInt(TAB_NOMAD_PLUS_VISITED_COUNT, 0);
    }

    /**
     * Returns the new count, so the first recorded visit returns 1.
     */
    public int increaseTabNomadPlusVisitedAsNotSubcribedCount(){
        int count = getTabNomadPlusVisitedCountAsNotSubscribed() + 1;
        getSharedPreferencesInternal(context).edit().putInt(TAB_NOMAD_PLUS_VISITED_COUNT, count).apply();
        return count;
    }

    /**
     * When the project's TextUtils.isEmpty reports the new id empty and a non-empty previous id
     * exists, posts UserFreeLibraryBookDeletedEvent with that previous id before writing.
     * Replacing one non-empty id with another posts nothing.
     */
    public void setUserFreeAdamAppId(String appId){
        if (com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(appId)) {
            String previousAppId = getUserFreeAdamAppId();
            if (!com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(previousAppId)) {
                EventBus.getDefault().post(new UserFreeLibraryBookDeletedEvent(previousAppId));
            }
        }
        getSharedPreferencesInternal(context).edit()
                .putString(USER_ASSOCIATED_APP_ID_ADAM_SHARED_PREFS_KEY, appId).apply();
    }

    public String getUserFreeAdamAppId(){
        return getSharedPreferencesInternal(context).getString(USER_ASSOCIATED_APP_ID_ADAM_SHARED_PREFS_KEY, null);
    }

    /**
     * An empty list is ignored and the previously stored ids are kept. Ids are joined with
     * semicolons and split on them when read back, so an id round-trips intact only if it contains
     * no semicolon.
     */
    public void saveLibraryBooksIdsInFreeZip(List<String> libraryBooksIds){
        if (!libraryBooksIds.isEmpty()){
            getSharedPreferencesInternal(context).edit()
                    .putString(LIBRARY_BOOKS_IDS_IN_FREE_ZIP, TextUtils.join(";", libraryBooksIds)).apply();
        }
    }

    /**
     * Returns an empty list when nothing has been saved, otherwise the stored string split on
     * semicolons.
     */
    public List<String> getFreeLibraryBooksIdsInFreeZip(){
        String libraryBooksIds = getSharedPreferencesInternal(context).getString(LIBRARY_BOOKS_IDS_IN_FREE_ZIP, null);
        if (libraryBooksIds != null){
            return Arrays.asList(libraryBooksIds.split(";"));
        }
        return Collections.emptyList();
    }

    /**
     * Same scheme as the free-zip ids, under a separate key: an empty list leaves the stored value
     * unchanged.
     */
    public void saveLibraryBooksIdsInPremiumZip(List<String> libraryBooksIds){
        if (!libraryBooksIds.isEmpty()){
            getSharedPreferencesInternal(context).edit()
                    .putString(LIBRARY_BOOKS_IDS_IN_PREMIUM_ZIP, TextUtils.join(";", libraryBooksIds)).apply();
        }
    }

    public List<String> getLibraryBooksIdsInPremiumZip(){
        String libraryBooksIds = getSharedPreferencesInternal(context).getString(LIBRARY_BOOKS_IDS_IN_PREMIUM_ZIP, null);
        if (libraryBooksIds != null){
            return Arrays.asList(libraryBooksIds.split(";"));
        }
        return Collections.emptyList();
    }

    public void saveAppsFlyerInstallData(String data){
        getSharedPreferencesInternal(context).edit()
                .putString(APPSFLYER_INSTALL_DATA, data).apply();
    }

    public String getAppsflyerInstallData(){
        return getSharedPreferencesInternal(context).getString(APPSFLYER_INSTALL_DATA, null);
    }

    /**
     * Despite the setter's name, the value stored is a count, which hasLibraryRootBoxChildren
     * interprets.
     */
    public void setHasLibraryRootBoxChildren(int count){
        getSharedPreferencesInternal(context).edit()
                .putInt(LIBRARY_ROOTBOX_CHILDREN_EXIST, count).apply();
    }

    /**
     * Three-state result: a positive count gives true, 0 gives false, and a missing key (default
     * -1) or any negative value gives null, so callers must check for null before unboxing.
     */
    public Boolean hasLibraryRootBoxChildren(){
        int hasChildren = getSharedPreferences(context).getInt(LIBRARY_ROOTBOX_CHILDREN_EXIST, -1);
        if (hasChildren > 0) {
            return true;
        }
        else if (hasChildren == 0) {
            return false;
        }
        else {
            return null;
        }
    }

    /**
     * Stored as the enum constant's name so hasSponsorsInfos can restore it with valueOf.
     */
    public void setHasSponsorInfos(boolean exists){
        getSharedPreferencesInternal(context).edit()
                .putString(CACHED_SPONSORINFOS_EXISTS,
                        exists ? BooleanThreeState.TRUE.name() : BooleanThreeState.FALSE.name()).apply();
    }

    /**
     * Removing the key makes hasSponsorsInfos fall back to UNKNOWN.
     */
    public void resetHasSponsorInfos(){
        getSharedPreferencesInternal(context).edit()
                .remove(CACHED_SPONSORINFOS_EXISTS).apply();
    }

    /**
     * Defaults to UNKNOWN when the key is absent; a stored string that is not a constant name
     * makes valueOf throw, which is logged, and UNKNOWN is returned instead.
     */
    public BooleanThreeState hasSponsorsInfos(){
        String cachedSponsorsResultsResult = getSharedPreferences(context).getString(SharedPreferencesUtils.CACHED_SPONSORINFOS_EXISTS, BooleanThreeState.UNKNOWN.name());
        BooleanThreeState value = BooleanThreeState.UNKNOWN;
        if (cachedSponsorsResultsResult != null) {
            try {
                value = BooleanThreeState.valueOf(cachedSponsorsResultsResult);
            }
            catch(Exception ex) {
                Timber.e("Error parsing value for CACHED_SPONSORINFOS_EXISTS value");
            }
        }

        return value;
    }

    public void setSponsorsInWishedDomainsCount(int value){
        getSharedPreferencesInternal(context).edit()
                .putInt(CACHED_SPONSORINFOS_WISHED_DOMAINS_COUNT, value).apply();
    }

    /**
     * Returns -1 when no count has been stored, which keeps "never fetched" apart from a stored
     * count of 0.
     */
    public int getSponsorsInWishedDomainsCount(){
        return getSharedPreferences(context).getInt(CACHED_SPONSORINFOS_WISHED_DOMAINS_COUNT, -1);
    }

}
