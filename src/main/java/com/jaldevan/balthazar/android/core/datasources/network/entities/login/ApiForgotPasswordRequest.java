/*
 * Request body holding a single email, set by the constructor and sent as its only field.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.login;

import com.google.gson.annotations.Expose;

public class ApiForgotPasswordRequest {

    @Expose
    public String email;

    public ApiForgotPasswordRequest(String email) {
        this.email = email;
    }
}
