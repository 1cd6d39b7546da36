package com.jaldevan.balthazar.android.core.datasources;

/**
 * How the user signed in or up, as reported to analytics.
 */
public enum LoginMethod {
    EMAIL("email"),
    GOOGLE("google");

    /**
     * Analytics gets this value, not the constant name, so constants can be renamed.
     */
    private final String analyticsValue;

    LoginMethod(String analyticsValue) {
        this.analyticsValue = analyticsValue;
    }

    public String analyticsValue() {
        return analyticsValue;
    }
}
