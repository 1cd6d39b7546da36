package com.jaldevan.balthazar.android.core.datasources.network.entities.stats;

import com.google.gson.annotations.Expose;

/**
 * The member's study stats of one day; historyDate is an ISO 8601 date at midnight.
 */
public class ApiCoachingStats {

    @Expose
    public String historyDate;

    @Expose
    public long minutes;

    @Expose
    public long totalInMinutes;

    @Expose
    public int minutesPerWeek;

    @Expose
    public String objectiveValue;

    @Expose
    public int streak;

    @Expose
    public float globalScore;

    @Expose
    public String appId;
}
