package com.jaldevan.balthazar.android.core.datasources;

/**
 * Synchronization of the user's own data (progressions, favorites, stats, app events).
 */
public interface IDynamicContentSynchronizationDatasource {

    void startDynamicContentSynchronization();

    /**
     * Lets callers skip startDynamicContentSynchronization when nothing needs to be sent.
     */
    boolean isDynamicContentSynchronizationRequired();
}
