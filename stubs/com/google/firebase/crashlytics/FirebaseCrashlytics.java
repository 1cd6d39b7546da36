// Stand-in for Firebase Crashlytics: breadcrumbs and the user id go nowhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public void setUserId(String identifier) {}

    public void log(String message) {}
}
