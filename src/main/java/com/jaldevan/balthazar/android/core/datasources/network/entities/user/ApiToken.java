package com.jaldevan.balthazar.android.core.datasources.network.entities.user;

import com.google.gson.annotations.Expose;

/**
 * Answer of /refresh-token: a new member token, and the refresh token to use next time.
 */
public class ApiToken {

    @Expose
    public String token;

    @Expose
    public String refreshToken;
}
