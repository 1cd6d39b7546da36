/*
 * Error value with two strings from create plus a mutable responseCode that starts at 0 and is
 * left out of equals, hashCode and toString.
 */
package com.jaldevan.balthazar.android.core.model.error;

public abstract class Error {

    public static final String ERROR_BUNDLE_FILE = "ERROR_BUNDLE_FILE";
    public static final String ERROR_NETWORK = "NETWORK_ERROR";

    public static Error create(String error, String summary) {
        return new AutoValue_Error(error, summary);
    }

    public abstract String error();

    public abstract String summary();

    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
