package com.jaldevan.balthazar.android.core.datasources.network.entities.user;

import com.google.gson.annotations.Expose;

/**
 * The member record of a user in the current app, as the member endpoints return it.
 */
public class ApiMember {

    @Expose
    public String id;

    @Expose
    public String levelOfEducation;
}
