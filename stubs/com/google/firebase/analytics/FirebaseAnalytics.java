// Stand-in for Firebase Analytics: accepts events and user properties and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {}

    public void setUserId(String id) {}

    public void setUserProperty(String name, String value) {}

    public void logEvent(String name, Bundle params) {}

    public static class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
    }
}
