/*
 * Keeps three deadlines in SharedPreferences, set when a profiling form is submitted or a sponsor
 * is viewed without school contact acceptance: now plus one day for the sponsor view, and now plus
 * two and four days for the profiling submit. Each value is mirrored in a field and reloaded from
 * preferences in the constructor, so it survives restarts; 0 means no pending counter. A caller
 * can read the deadlines, consume them one at a time, or clear all three at once.
 */
package com.jaldevan.balthazar.android.core.counter;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;

import java.util.concurrent.TimeUnit;

public class NoSchoolContactAcceptanceCounterManager {

    private static NoSchoolContactAcceptanceCounterManager sInstance;
    private final SharedPreferences sharedPreferences;

    private static final String PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP = "profiling_submitted_without_school_contant_acceptance_timestamp_2";
    private static final String PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP_4 = "profiling_submitted_without_school_contant_acceptance_timestamp_4";
    private static final String SPONSOR_VIEWED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP = "sponsor_viewed_without_school_contant_acceptance_timestamp";

    /**
     * Epoch-millisecond deadlines; 0 when unset or consumed, matching the getLong default used on
     * restore.
     */
    private long lastProfilingWithoutSchoolContactAcceptanceTimestamp2 = 0;
    private long lastProfilingWithoutSchoolContactAcceptanceTimestamp4 = 0;
    private long lastSponsorViewSchoolContactAcceptance = 0;

    /**
     * Built once from the application context; the constructor loads all three deadlines before
     * any getter can be read.
     */
    public static NoSchoolContactAcceptanceCounterManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NoSchoolContactAcceptanceCounterManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private NoSchoolContactAcceptanceCounterManager(Context context) {
        this.sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context);
        restoreCounterValues();
    }

    private void restoreCounterValues() {
        lastProfilingWithoutSchoolContactAcceptanceTimestamp2 = sharedPreferences.getLong(PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP, 0);
        lastProfilingWithoutSchoolContactAcceptanceTimestamp4 = sharedPreferences.getLong(PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP_4, 0);
        lastSponsorViewSchoolContactAcceptance = sharedPreferences.getLong(SPONSOR_VIEWED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP, 0);
    }

    public void addSponsorViewWithoutSchoolContactAcceptance(){

        // Example: called at 1,000,000 ms, the deadline becomes 1,000,000 + 86,400,000 =
        // 87,400,000. A second call moves it forward rather than keeping the first.
        lastSponsorViewSchoolContactAcceptance = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        sharedPreferences.edit().putLong(SPONSOR_VIEWED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP, lastSponsorViewSchoolContactAcceptance).apply();
    }
    public void consumeSponsorViewedCounter(){

        lastSponsorViewSchoolContactAcceptance = 0;
        sharedPreferences.edit().remove(SPONSOR_VIEWED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP).apply();
    }

    public void addProfilingSubmittedWithoutSchoolContactAcceptance(){

        // Two days is 172,800,000 ms and four days 345,600,000 ms; calling again replaces both
        // with fresh deadlines. Each line makes its own System.currentTimeMillis() call, so the
        // two deadlines may be a few ms more than two days apart.
        lastProfilingWithoutSchoolContactAcceptanceTimestamp2 = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2);
        lastProfilingWithoutSchoolContactAcceptanceTimestamp4 = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(4);
        // apply() writes asynchronously, but the fields already hold the new values, so the
        // getters see them at once.
        sharedPreferences.edit().putLong(PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP, lastProfilingWithoutSchoolContactAcceptanceTimestamp2).apply();
        sharedPreferences.edit().putLong(PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP_4, lastProfilingWithoutSchoolContactAcceptanceTimestamp4).apply();
    }

    /**
     * Resets both profiling deadlines and the sponsor deadline, removing each key from storage.
     */
    public void clearCountersAfterSchoolContactAccepted(){

        consumeCounterDay2();
        consumeCounterDay4();
        consumeSponsorViewedCounter();
    }

    public void consumeCounterDay2(){

        // Zeroing the field and removing the key keep memory and storage in step; after a restart,
        // getLong returns the default 0.
        lastProfilingWithoutSchoolContactAcceptanceTimestamp2 = 0;
        sharedPreferences.edit().remove(PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP).apply();
    }

    public void consumeCounterDay4(){

        lastProfilingWithoutSchoolContactAcceptanceTimestamp4 = 0;
        sharedPreferences.edit().remove(PROFILING_SUBMITTED_WITHOUT_SCHOOL_CONTANT_ACCEPTANCE_TIMESTAMP_4).apply();
    }

    public long getLastProfilingWithoutSchoolContactAcceptanceTimestamp2() {
        return lastProfilingWithoutSchoolContactAcceptanceTimestamp2;
    }

    public long getLastProfilingWithoutSchoolContactAcceptanceTimestamp4() {
        return lastProfilingWithoutSchoolContactAcceptanceTimestamp4;
    }

    public long getLastSponsorViewSchoolContactAcceptance() {
        return lastSponsorViewSchoolContactAcceptance;
    }

    /**
     * True while a deadline is stored, whether or not it has passed; nothing here compares it with
     * the current time.
     */
    public boolean shouldConsumeCounterDay2(){
        return lastProfilingWithoutSchoolContactAcceptanceTimestamp2 > 0;
    }

    public boolean shouldConsumeCounterDay4(){
        return lastProfilingWithoutSchoolContactAcceptanceTimestamp4 > 0;
    }
}
