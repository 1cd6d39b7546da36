/*
 * A process-wide singleton sends user, page and action events out to a fixed list of trackers that
 * is built once in the constructor. When the flavor enables tracking, it turns Firebase collection
 * on and registers the Firebase Analytics, Amplitude and Crashlytics trackers in that order.
 * Otherwise it turns collection off and keeps the list empty, so every call does nothing. Each
 * dispatch loop catches exceptions per tracker, so one failing backend does not stop the later
 * ones.
 */
package com.jaldevan.balthazar.android.core.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AnalyticsManager implements IAnalyticsManager {

    /**
     * Filled only in the constructor and never changed afterwards, which lets the loops cache its
     * size.
     */
    private final List<IAnalyticsTracker> trackerList;
    private static volatile AnalyticsManager instance;

    private AnalyticsManager(final Context context) {
        trackerList = new ArrayList<>();
        if (FlavorUtils.isAnalyticsTrackingEnabled()) {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);

            trackerList.add(new FirebaseAnalyticsTracker(context));
            trackerList.add(new AmplitudeAnalyticsTracker(context));
            trackerList.add(new FirebaseCrashlyticsTracker());
        } else {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * Double-checked locking on a volatile field creates a single instance; only the first
     * caller's Context is used, and later ones are ignored.
     */
    public static AnalyticsManager getInstance(final Context context) {
        if (null == instance) {
            synchronized (AnalyticsManager.class) {
                if (null == instance) {
                    instance = new AnalyticsManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void setUser(final User user) {
        for (int i = 0, size = trackerList.size(); i < size; i++) {
            final IAnalyticsTracker tracker = trackerList.get(i);
            try {
                if (tracker != null) {
                    tracker.setUser(user);
                }
            } catch (Exception ex) {
                Timber.e("Could not set user for tracker", ex);
            }
        }
    }

    @Override
    public void sendPage(final AnalyticsPage page, final String... params) {
        for (int i = 0, size = trackerList.size(); i < size; i++) {
            final IAnalyticsTracker tracker = trackerList.get(i);
            try {
                if (tracker != null) {
                    tracker.sendPage(page, params);
                }
            } catch (Exception ex) {
                Timber.e("Could not set page for tracker", ex);
            }
        }
    }

    @Override
    public void sendAction(final AnalyticsAction action, final Map<String, String> params) {
        for (int i = 0, size = trackerList.size(); i < size; i++) {
            final IAnalyticsTracker tracker = trackerList.get(i);
            try {
                if (tracker != null) {
                    tracker.sendAction(action, params);
                }
            } catch (Exception ex) {
                Timber.e("Could not set action for tracker", ex);
            }
        }
    }
}
