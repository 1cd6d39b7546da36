package com.jaldevan.balthazar.android.core.datasources.network.entities.ranking;

import com.google.gson.annotations.Expose;

public class ApiUserRanking {

    @Expose
    public String displayName;

    @Expose
    public String avatarId;

    @Expose
    public String levelOfEducation;

    /**
     * Study time in minutes; a missing value reads as 0.
     */
    @Expose
    public long minutes;

    /**
     * Position in the list, set by the screen, not sent by the server.
     */
    public int index;
}
