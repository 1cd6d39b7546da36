/*
 * Mirrors analytics calls into Crashlytics. The user's id becomes the crash user id, and pages and
 * actions become log lines attached to later crash reports.
 */
package com.jaldevan.balthazar.android.core.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.model.user.User;

import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class FirebaseCrashlyticsTracker implements IAnalyticsTracker {

    @Override
    public void setUser(final User user) {
        // Uses id(), not memberId(); a null user sets an empty id.
        final String userId = user != null ? user.id() : "";
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    @Override
    public void sendPage(final AnalyticsPage page, final String... params) {
        // The params are ignored, and only the raw page name is logged.
        FirebaseCrashlytics.getInstance().log(String.format(Locale.US, "Page %s", page.pageName()));
    }

    @Override
    public void sendAction(final AnalyticsAction action, final Map<String, String> params) {
        FirebaseCrashlytics.getInstance().log(String.format(Locale.US, "Event %s with params %s", action.actionName(), params == null ? "" : params.toString()));
    }

    /**
     * Static entry point for ad hoc messages; any Crashlytics exception is logged and swallowed,
     * so callers never see it.
     */
    public static void log(final String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        }catch (Exception ex) {
            Timber.e("Could not log message");
        }
    }
}
