package com.jaldevan.balthazar.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the application comes to the foreground (its first activity is started) and
 * goes to the background (its last started activity is stopped). An activity recreated for a
 * configuration change (a rotation) does not count as leaving.
 */
public class ForegroundLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    public interface Listener {

        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundLifecycleCallback instance;

    private final Application application;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;
    private boolean foreground = false;

    private ForegroundLifecycleCallback(Application application) {
        this.application = application;
    }

    /**
     * The callback of this application, registered on its first use.
     */
    public static ForegroundLifecycleCallback get(Application application) {
        // Another Application object gets a new callback, registered on it and replacing the
        // stored one.
        if (instance == null || instance.application != application) {
            instance = new ForegroundLifecycleCallback(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counted before the check, so the count stays right even when no notification is sent.
        startedActivities++;
        // Only the first start after being in the background notifies; later starts only raise the
        // count.
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // No notice while another activity is still started, or when the stopped one is recreated
        // for a configuration change; its restart then finds foreground still true and stays
        // silent.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
