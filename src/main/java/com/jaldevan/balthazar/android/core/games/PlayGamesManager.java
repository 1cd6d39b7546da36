/*
 * Reports a user's study statistics to Google Play Games leaderboards and incremental
 * achievements, and decides when to prompt for Play Games sign-in. A single instance is built
 * through getInstance. When a Play Games app id string is configured, it registers on the default
 * EventBus and resolves leaderboard and achievement ids from string resources named after that app
 * id. Each StatsUpdatedEvent then pushes the stats manager's current totals, but only while a
 * Google account is signed in. The prompt schedule lives in private SharedPreferences as a stage
 * value and a minute baseline.
 */
package com.jaldevan.balthazar.android.core.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.analytics.FirebaseCrashlyticsTracker;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.events.StatsUpdatedEvent;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Singleton.
 */
public final class PlayGamesManager implements IPlayGamesManager {

    /**
     * When false, log() drops every message, so the sign-in and score-update traces are not
     * written to Timber.
     */
    private static final boolean DEBUG = false;

    /**
     * Name of the private preferences file that holds the sign-in prompt state.
     */
    private static final String SHARED_PREFERENCES_CACHE_NAME = "com.jaldevan.balthazar.android.core.playGamesPrefs";

    // MINUTES LEADERBOARD
    private static final String LEADERBOARD_TOTAL_MINUTES = "leaderboard_time";
    // DAYS STREAK
    private static final String LEADERBOARD_STREAK = "leaderboard_streak";
    // Achievment for 30 min
    private static final String ACHIEVEMENT_30 = "achievement_time_30";
    // Achievment for 60 min
    private static final String ACHIEVEMENT_60 = "achievement_time_60";
    // Achievment for 100 min
    private static final String ACHIEVEMENT_100 = "achievement_time_100";
    // Achievment for 500 min
    private static final String ACHIEVEMENT_500 = "achievement_time_500";
    // Achievment for 1000 min
    private static final String ACHIEVEMENT_1000 = "achievement_time_1000";
    // Achievment for 1500 min
    private static final String ACHIEVEMENT_1500 = "achievement_time_1500";
    // Achievment for 2000 min
    private static final String ACHIEVEMENT_2000 = "achievement_time_2000";

    // id entry for this feature
    public static final String PLAY_GAME_ENTRY_ID = "PLAY_GAMES";

    // sign in preferences :
    private static final String PREF_LAST_DISPLAY_POPIN_REPLAY = "PREF_LAST_DISPLAY_POPIN_REPLAY";
    /**
     * PREF_LAST_DISPLAY_POPIN_REPLAY stores the last prompt stage shown: 0 for none, then 30, 100
     * or 400, or -1 for never again. This key stores the total study minutes at which the schedule
     * started or a prompt was last shown.
     */
    private static final String PREF_LAST_DISPLAY_POPIN_MINUTES = "PREF_LAST_DISPLAY_POPIN_MINUTES";

    // time to show popn : 30 min/100min/400min
    private static final int SIGNIN_POPIN_DISPLAY_FIRST = 30; // min ;
    /**
     * Like the first value above, this and the third value serve both as the stored stage marker
     * and as the minutes that must pass after the baseline before that stage's prompt is shown.
     */
    private static final int SIGNIN_POPIN_DISPLAY_SECOND = 100; // min;
    private static final int SIGNIN_POPIN_DISPLAY_THIRD = 400; // min

    /**
     * Created on the first getInstance call and then returned unchanged by every later call.
     */
    private static PlayGamesManager sInstance;

    /**
     * Ids resolved by initConfig. They stay null when no app id is configured, because initConfig
     * is then never run.
     */
    private String idLeadarboardMinutes;
    private String idLeaderboardStreak;

    private String idAchievmentTime30;
    private String idAchievmentTime60;
    private String idAchievmentTime100;
    private String idAchievmentTime500;
    private String idAchievmentTime1000;
    private String idAchievmentTime1500;
    private String idAchievmentTime2000;

    private SharedPreferences sharedPreferences;

    private UserSessionManager userSessionManager;
    private Context context;
    private IStatsManager statsManager;

    private PlayGamesManager(Context context, IStatsManager statsManager) {
        // Only the application context is kept, so the long-lived singleton does not hold an
        // activity.
        this.context = context.getApplicationContext();
        this.statsManager = statsManager;
        this.userSessionManager = DatasourceFactory.getUserSessionManager(context);

        // Without a configured app id the manager never subscribes, so onStatsUpdated is never
        // delivered and the ids are left unset.
        if (isPlayGamesAvailable(context)) {
            EventBus.getDefault().register(this);
            initConfig();
        }
    }

    /**
     * The context and stats manager of the first call are the ones kept; the arguments of later
     * calls are ignored.
     */
    public static PlayGamesManager getInstance(Context context, IStatsManager statsManager) {
        if (sInstance == null) {
            sInstance = new PlayGamesManager(context, statsManager);
        }
        return sInstance;
    }

    public static boolean isPlayGamesAvailable(Context context) {
        // Availability depends solely on the play_games_app_id string resource being non-empty, so
        // a build can turn the feature off by leaving it blank.
        return !TextUtils.isEmpty(context.getString(com.jaldevan.balthazar.android.R.string.play_games_app_id));
    }

    @Override
    public boolean isPlayGameAvailable() {
        // Unlike the static check, this also requires the current user's access type to be
        // STUDENT.
        return PlayGamesManager.isPlayGamesAvailable(context)
                && MemberAccessType.STUDENT == userSessionManager.getUserAccessType();
    }

    @Override
    public boolean isUserSignedIn() {
        try {
            // Any last signed-in Google account counts, whatever scopes it granted; the games
            // scope is checked separately before each upload. A thrown exception reads as not
            // signed in.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            return googleSignInAccount != null;
        } catch (Exception e) {
            Timber.e("Could not check signed account", e);
            return false;
        }
    }

    /**
     * Called by EventBus for each StatsUpdatedEvent posted after registration. Leaderboards are
     * updated before achievements, and nothing is sent while no account is signed in.
     */
    @Subscribe
    public void onStatsUpdated(StatsUpdatedEvent event) {
        if (isUserSignedIn()) {
            updateLeaderboards();
            updateAchievments();
        }
    }

    private void initConfig() {
        // Each id is looked up as a string resource whose name is the base name, an underscore and
        // the app id, such as leaderboard_time_ followed by the id, so each app id carries its own
        // set.
        String appId = context.getString(R.string.play_games_app_id);
        idLeadarboardMinutes = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, LEADERBOARD_TOTAL_MINUTES + "_" + appId);
        idLeaderboardStreak = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, LEADERBOARD_STREAK + "_" + appId);

        idAchievmentTime30 = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, ACHIEVEMENT_30 + "_" + appId);
        idAchievmentTime60 = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, ACHIEVEMENT_60 + "_" + appId);
        idAchievmentTime100 = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, ACHIEVEMENT_100 + "_" + appId);
        idAchievmentTime500 = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, ACHIEVEMENT_500 + "_" + appId);
        idAchievmentTime1000 = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, ACHIEVEMENT_1000 + "_" + appId);
        idAchievmentTime1500 = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, ACHIEVEMENT_1500 + "_" + appId);
        idAchievmentTime2000 = com.jaldevan.balthazar.android.core.utils.TextUtils.getStringByResourceName(context, ACHIEVEMENT_2000 + "_" + appId);
    }

    // Update leaderboards
    private void updateLeaderboards() {
        try {
            // The value from getTotalStudyTimeMillisForMainContent is submitted unconverted, while
            // the achievements below use total study time converted to minutes.
            long minutes = statsManager.getTotalStudyTimeMillisForMainContent();
            GoogleSignInAccount account = getLastSignedInAccount();
            // Scores are submitted only when the account granted the lite games scope; otherwise
            // nothing happens. Any exception is caught and only logged, so a stats event never
            // fails because of Play Games.
            if (GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE)) {
                Games.getLeaderboardsClient(context, account).submitScore(idLeadarboardMinutes, minutes);
                log("Updated MINUTES Leaderboard with time =" + minutes);
                // The streak is read and submitted only after the first submission call returned
                // without throwing.
                int days = statsManager.getCurrentStreakInDays();
                Games.getLeaderboardsClient(context, account).submitScore(idLeaderboardStreak, days);
                log("Updated STREAK Leaderboard with value =" + days);
            }
        } catch (Exception e) {
            Timber.e("Could not update leaderboards", e);
        }
    }

    private void updateAchievments() {
        try {
            long time = statsManager.getTotalStudyTimeMillis();
            // Total study time is truncated to whole minutes, so 7,530,000 ms gives 125.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(time);

            GoogleSignInAccount account = getLastSignedInAccount();
            if (GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE)) {

                // All seven achievements receive the same absolute minute count as their step
                // value, not an increment. Repeated events with an unchanged total therefore
                // resend the same steps.
                Games.getAchievementsClient(context, account).setSteps(idAchievmentTime30, (int) minutes);
                Games.getAchievementsClient(context, account).setSteps(idAchievmentTime60, (int) minutes);
                Games.getAchievementsClient(context, account).setSteps(idAchievmentTime100, (int) minutes);
                Games.getAchievementsClient(context, account).setSteps(idAchievmentTime500, (int) minutes);
                Games.getAchievementsClient(context, account).setSteps(idAchievmentTime1000, (int) minutes);
                Games.getAchievementsClient(context, account).setSteps(idAchievmentTime1500, (int) minutes);
                Games.getAchievementsClient(context, account).setSteps(idAchievmentTime2000, (int) minutes);

                log("Updated achievements with step =" + minutes);
            }
        } catch (Exception e) {
            Timber.e("Could not update achievements", e);
        }
    }

    /**
     * Returns null both when no account is signed in and when the lookup throws; only the throwing
     * case is logged.
     */
    private GoogleSignInAccount getLastSignedInAccount() {
        GoogleSignInAccount account = null;
        try {
            account = GoogleSignIn.getLastSignedInAccount(context);
        } catch (Exception e) {
            Timber.e("Could not check signed account", e);
        }
        return account;
    }

    @Override
    public void signInSilently() {
        try {
            // Uses the default games sign-in options. The request runs asynchronously, and this
            // method returns before it completes.
            GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, signInOptions);
            googleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    // The result is only traced to the local log and Crashlytics; no account is
                    // stored here, and later checks read it back through GoogleSignIn.
                    if (task.isSuccessful()) {
                        log("Silent sign-in success !");
                        FirebaseCrashlyticsTracker.log("PlayGamesManager : silent signed-in with success");
                    } else {
                        // A failed task may carry no exception, so a fixed message is used in
                        // place of its text.
                        log("Silent sign-in failed : " + (task.getException() != null ? task.getException().getMessage() : "Unknown exception"));
                        FirebaseCrashlyticsTracker.log("PlayGamesManager : Silent sign-in failed : " + (task.getException() != null ? task.getException().getMessage() : "Unknown exception"));
                    }
                }
            });
        } catch (Exception e) {
            Timber.e("Could not sign in silently", e);
        }
    }

    @Override
    public boolean shouldDisplaySignInDialog() {
        // Both preference reads default to 0 when nothing was saved yet, which the checks below
        // treat as no stage shown and no baseline.
        long time = statsManager.getTotalStudyTimeMillis();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        long lastReplayDisplay = getSharedPreferencesInternal().getLong(PREF_LAST_DISPLAY_POPIN_REPLAY, 0L);
        long lastTimeDisplay = getSharedPreferencesInternal().getLong(PREF_LAST_DISPLAY_POPIN_MINUTES, 0L);

        // no more replay
        if (lastReplayDisplay < 0L) {
            // A stage of -1, written by setSignInDialogNeverAskAgain, blocks every further prompt.
            return false;
        }

        // With no saved baseline, the current minutes become the baseline, and the checks below
        // then return false because the elapsed difference is 0. A baseline of 0 minutes looks
        // unset, so it is taken again on the next call.
        if (lastTimeDisplay == 0L && minutes >= 0) {
            getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_MINUTES, minutes).commit();
            lastTimeDisplay = minutes;
        }

        // final replay
        if (lastReplayDisplay == SIGNIN_POPIN_DISPLAY_THIRD) {
            return false;
        }

        // last replay
        if (lastReplayDisplay == SIGNIN_POPIN_DISPLAY_SECOND && (minutes - lastTimeDisplay >= SIGNIN_POPIN_DISPLAY_THIRD)) {
            getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_REPLAY, SIGNIN_POPIN_DISPLAY_THIRD).commit();
            getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_MINUTES, minutes).commit();
            return true;
        }

        // second replay
        if (lastReplayDisplay != SIGNIN_POPIN_DISPLAY_SECOND && lastReplayDisplay == SIGNIN_POPIN_DISPLAY_FIRST && (lastReplayDisplay < SIGNIN_POPIN_DISPLAY_THIRD) && (minutes - lastTimeDisplay >= SIGNIN_POPIN_DISPLAY_SECOND)) {
            getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_REPLAY, SIGNIN_POPIN_DISPLAY_SECOND).commit();
            getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_MINUTES, minutes).commit();
            return true;
        }

        // first replay
        if (lastReplayDisplay != SIGNIN_POPIN_DISPLAY_FIRST && lastReplayDisplay != SIGNIN_POPIN_DISPLAY_SECOND && (lastReplayDisplay != SIGNIN_POPIN_DISPLAY_THIRD) && (minutes - lastTimeDisplay >= SIGNIN_POPIN_DISPLAY_FIRST)) {
            getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_REPLAY, SIGNIN_POPIN_DISPLAY_FIRST).commit();
            getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_MINUTES, minutes).commit();
            return true;
        }

        // No stage is due yet, and the stored state is left as it is.
        return false;
    }

    @Override
    public void setSignInDialogNeverAskAgain() {
        // -1 is the never-again marker tested first in shouldDisplaySignInDialog; the minute
        // baseline is left untouched.
        getSharedPreferencesInternal().edit().putLong(PREF_LAST_DISPLAY_POPIN_REPLAY, -1L).commit();
    }

    private void log(String message) {
        // With DEBUG off this is a no-op; when on, messages go out at error level.
        if (DEBUG) {
            Timber.e(message);
        }
    }

    // Get shared preferences instance
    private SharedPreferences getSharedPreferencesInternal() {
        // Opened lazily and cached. Its editors are saved with commit(), so every write completes
        // synchronously before the caller continues.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_CACHE_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

}
