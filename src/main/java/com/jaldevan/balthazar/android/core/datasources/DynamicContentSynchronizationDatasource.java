/*
 * Decides when dynamic content must be synchronized again and records each successful run. It asks
 * the synchronization manager to start a dynamic synchronization with itself as callback, stores
 * the completion time in shared preferences, and compares the elapsed time with an interval taken
 * from the app configurations. One instance is created lazily and kept, so the manager and content
 * datasource from the first getInstance call are the ones used afterwards.
 */
package com.jaldevan.balthazar.android.core.datasources;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback;
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationManager;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;

/**
 * A synchronization datasource is used to synchronize dynamic content with the remote backend.
 */
@Deprecated
public class DynamicContentSynchronizationDatasource implements IDynamicContentSynchronizationDatasource, ISynchronizationCallback {

    /**
     * Holds the epoch milliseconds of the last completed dynamic synchronization; when it is
     * absent, no synchronization has been recorded.
     */
    private static final String LAST_SYNCHRONIZATION_DATE_PREF_KEY = "com.jaldevan.balthazar.android.core.datasources.SynchronizationDatasource.lastDynamicSynchronizationDate";
    /**
     * Used when the configurations are missing or give zero or less; 60 minutes is 3,600,000 ms.
     */
    private static final int DEFAULT_INTERVAL_BETWEEN_SYNCHRONIZATION_IN_MN = 60;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DynamicContentSynchronizationDatasource instance;
    private final Context context;
    private final ISynchronizationManager synchronizationManager;
    private IContentDatasource contentDatasource;

    private DynamicContentSynchronizationDatasource(@NonNull Context context,
                                                    @NonNull ISynchronizationManager synchronizationManager,
                                                    @NonNull IContentDatasource contentDatasource) {
        this.synchronizationManager = synchronizationManager;
        this.contentDatasource = contentDatasource;
        // Keeps the application context, so the long-lived instance does not hold a caller's
        // shorter-lived context.
        this.context = context.getApplicationContext();
    }

    public static DynamicContentSynchronizationDatasource getInstance(@NonNull Context context,
                                                                      @NonNull ISynchronizationManager synchronizationManager,
                                                                      @NonNull IContentDatasource contentDatasource) {
        // Once the instance exists, the arguments of later calls are ignored.
        if (instance == null) {
            synchronized (DynamicContentSynchronizationDatasource.class) {
                if (instance == null) {
                    instance = new DynamicContentSynchronizationDatasource(context, synchronizationManager, contentDatasource);
                }
            }
        }
        return instance;
    }

    public static void clearLastSynchronizationDate(Context context) {
        // After the key is removed, the next read returns -1, so the next required check reports
        // true.
        SharedPreferencesUtils.getSharedPreferences(context).edit().remove(LAST_SYNCHRONIZATION_DATE_PREF_KEY).apply();
    }

    @Override
    public void startDynamicContentSynchronization() {
        // Register a callback for synchronization
        if (!synchronizationManager.isSynchronizationInProgress()) {
            // Passing this routes completion to the handler that saves the date. If a
            // synchronization is already running, the request is dropped, not queued.
            synchronizationManager.startDynamicContentSynchronization(this);
        }
    }

    private float getIntervalInMs() {
        float intervalInMn = DEFAULT_INTERVAL_BETWEEN_SYNCHRONIZATION_IN_MN;
        AppConfigurations appConfigurations = contentDatasource.getAppConfigurations();
        // For example, a configured frequency of 15 gives 15 × 60 × 1000 = 900,000 ms, while a
        // frequency of 0 keeps the 60-minute default.
        if (appConfigurations != null && appConfigurations.progressionSynchroFrequencyInMin() > 0) {
            intervalInMn = appConfigurations.progressionSynchroFrequencyInMin();
        }
        return intervalInMn * 60 * 1000;
    }

    @Override
    public void onSynchronizationProgressChanged(int progress) {
    }

    /**
     * Only completion updates the stored date. The failure handler does nothing, so after a
     * failure the next check still reports a synchronization as due.
     */
    @Override
    public void onSynchronizationCompleted() {
        // Save the synchronization date
        SharedPreferencesUtils.getSharedPreferences(context).edit().
                putLong(LAST_SYNCHRONIZATION_DATE_PREF_KEY, System.currentTimeMillis()).apply();
    }

    @Override
    public void onSynchronizationFailed(com.jaldevan.balthazar.android.core.model.error.Error error) {
    }

    @Override
    public boolean isDynamicContentSynchronizationRequired() {
        long lastSynchronizationDate = getLastSynchronizationDateAsLong();
        // With no stored date, the value -1 makes the difference larger than any interval, so the
        // first check returns true.
        if (System.currentTimeMillis() - lastSynchronizationDate >= getIntervalInMs()) {
            return true;
        } else {
            return false;
        }
    }

    private long getLastSynchronizationDateAsLong() {
        return SharedPreferencesUtils.getSharedPreferences(context).getLong(LAST_SYNCHRONIZATION_DATE_PREF_KEY, -1);
    }

}
