/*
 * A Realm row holding one member's coaching figures for a single day in one app: a score, a
 * streak, minute counts and objective settings. Realm persists the private fields as columns, and
 * the getters and setters are how callers reach them.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import java.util.Date;

import io.realm.RealmObject;

/**
 * Coaching stats of one member for one day and app.
 */
public class RealmCoachingDayStats extends RealmObject {

    /**
     * This field has only a setter here; Realm queries can still filter on it by field name.
     */
    private String memberId;
    private String appId;
    private Date date;
    /**
     * globalScore is the only float field; the counters are int or long.
     */
    private float globalScore;
    private int streak;
    /**
     * minutes and totalInMinutes are long, so large minute counts do not overflow the way an int
     * would.
     */
    private long minutes;
    private long totalInMinutes;
    private String objective;
    private int daysPerWeek;
    private int minutesPerDay;
    private int minutesPerWeek;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getGlobalScore() {
        return globalScore;
    }

    public void setGlobalScore(float globalScore) {
        this.globalScore = globalScore;
    }

    public int getStreak() {
        return streak;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    public long getMinutes() {
        return minutes;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public long getTotalInMinutes() {
        return totalInMinutes;
    }

    public void setTotalInMinutes(long totalInMinutes) {
        this.totalInMinutes = totalInMinutes;
    }

    public String getObjective() {
        return objective;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public int getMinutesPerWeek() {
        return minutesPerWeek;
    }

    public void setMinutesPerWeek(int minutesPerWeek) {
        this.minutesPerWeek = minutesPerWeek;
    }
}
