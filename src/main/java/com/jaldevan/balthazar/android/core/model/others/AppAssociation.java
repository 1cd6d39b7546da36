package com.jaldevan.balthazar.android.core.model.others;

/**
 * Rule giving the application to use for a profile: when the profile field of the given type holds
 * the given value id, the app is appId.
 */
public final class AppAssociation {

    private final String appId;
    private final String type;
    private final String value;

    private AppAssociation(String appId, String type, String value) {
        this.appId = appId;
        this.type = type;
        this.value = value;
    }

    /**
     * All three arguments are stored as given, with no null or empty checks.
     */
    public static AppAssociation create(String appId, String type, String value) {
        return new AppAssociation(appId, type, value);
    }

    public String appId() {
        return appId;
    }

    public String type() {
        return type;
    }

    public String value() {
        return value;
    }
}
