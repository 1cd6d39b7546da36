package com.jaldevan.balthazar.android.core.datasources.network.entities.ranking;

import com.google.gson.annotations.Expose;

public class ApiSchoolRanking {

    @Expose
    public String id;

    @Expose
    public String name;

    /**
     * Share of the school's students who are members, in percent.
     */
    @Expose
    public float percentMember;

    /**
     * Missing counts read as 0, as does a missing percentMember.
     */
    @Expose
    public int numberMember;

    @Expose
    public int numberStudent;

    /**
     * Position in the list, set by the screen, not sent by the server.
     */
    public int index;
}
