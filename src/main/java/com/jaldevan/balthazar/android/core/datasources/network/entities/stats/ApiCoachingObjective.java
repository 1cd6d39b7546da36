package com.jaldevan.balthazar.android.core.datasources.network.entities.stats;

import com.google.gson.annotations.Expose;

/**
 * A study goal the member can pick; value is its key, name its label.
 */
public class ApiCoachingObjective {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String value;

    @Expose
    public int minutesPerWeek;
}
