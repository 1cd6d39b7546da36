/*
 * Request body pairing an email with a password, both set once by the constructor and exposed to
 * Gson.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.login;

import com.google.gson.annotations.Expose;

public class ApiLoginRequest {

    @Expose
    public String email;

    @Expose
    public String password;

    public ApiLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
