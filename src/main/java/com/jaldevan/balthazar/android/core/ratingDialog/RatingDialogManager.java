package com.jaldevan.balthazar.android.core.ratingDialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

/**
 * Decides when to ask the user to rate the app: once the home was opened HOME_OPENED_MIN times and
 * enough quizzes or courses were finished since the last time the dialog was shown. Counters are
 * kept in the shared preferences, so they survive restarts.
 */
public class RatingDialogManager {

    /**
     * With 5 home openings and either 3 quizzes or 3 courses finished, the dialog may show.
     */
    static final int HOME_OPENED_MIN = 5;
    static final int QUIZ_FINISHED_MIN = 3;
    static final int COURSE_FINISHED_MIN = 3;

    /**
     * Preference keys. Renaming one drops the stored count for every user.
     */
    private static final String QUIZ_FINISHED_COUNT = "rating_quiz_finished_count";
    private static final String COURSE_FINISHED_COUNT = "rating_course_finished_count";
    private static final String HOME_OPENED_COUNT = "rating_home_opened_count";
    private static final String NEVER_ASK_AGAIN = "rating_never_ask_again";

    private static RatingDialogManager sInstance;
    private final SharedPreferences sharedPreferences;

    public static RatingDialogManager getInstance(Context context) {
        if (sInstance == null) {
            // Holds only the application context, so the singleton keeps no activity alive.
            sInstance = new RatingDialogManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private RatingDialogManager(Context context) {
        this.sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context);
    }

    public void addQuizFinished() {
        increase(QUIZ_FINISHED_COUNT);
    }

    public void addCourseFinished() {
        increase(COURSE_FINISHED_COUNT);
    }

    public void addHomeOpened() {
        increase(HOME_OPENED_COUNT);
    }

    /**
     * The flavor switch and never ask again win over any counter. Home openings are always needed,
     * plus either quizzes or courses.
     */
    public boolean shouldDisplayRatingDialog() {
        return FlavorUtils.isRatingDialogEnabled()
                && !sharedPreferences.getBoolean(NEVER_ASK_AGAIN, false)
                && sharedPreferences.getInt(HOME_OPENED_COUNT, 0) >= HOME_OPENED_MIN
                && (sharedPreferences.getInt(QUIZ_FINISHED_COUNT, 0) >= QUIZ_FINISHED_MIN
                    || sharedPreferences.getInt(COURSE_FINISHED_COUNT, 0) >= COURSE_FINISHED_MIN);
    }

    /**
     * Starts counting again from zero, so the dialog comes back only after as much use again.
     */
    public void setDialogDisplayed() {
        // NEVER_ASK_AGAIN is left as it is; only the counters go back to zero.
        sharedPreferences.edit()
                .putInt(QUIZ_FINISHED_COUNT, 0)
                .putInt(COURSE_FINISHED_COUNT, 0)
                .putInt(HOME_OPENED_COUNT, 0)
                .apply();
    }

    /**
     * For a user who rated the app or asked not to be asked again.
     */
    public void setNeverAskAgain() {
        sharedPreferences.edit().putBoolean(NEVER_ASK_AGAIN, true).apply();
    }

    private void increase(String key) {
        // apply writes to disk in the background, but later reads through these preferences see
        // the new count at once.
        sharedPreferences.edit().putInt(key, sharedPreferences.getInt(key, 0) + 1).apply();
    }
}
