package com.jaldevan.balthazar.android.core.datasources.network.entities.user;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A user account with its session tokens. apiMemberId and apiLevelOfEducation come from the
 * "member" value, read by ApiUserDeserializer; otherAccounts are the child accounts linked to it.
 */
public class ApiUser {

    @Expose
    public String id;

    @Expose
    public String username;

    @Expose
    public String firstname;

    @Expose
    public String lastname;

    @Expose
    public String email;

    @Expose
    public String gravatarUrl;

    /**
     * ISO 8601 date.
     */
    @Expose
    public String birthdate;

    @Expose
    public String token;

    @Expose
    public String refreshToken;

    @Expose
    public String apiMemberId;

    @Expose
    public String apiLevelOfEducation;

    @Expose
    public List<ApiUser> otherAccounts;
}
