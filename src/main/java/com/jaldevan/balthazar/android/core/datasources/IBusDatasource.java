package com.jaldevan.balthazar.android.core.datasources;

/**
 * Datasource answering through bus events: a subscriber registers to receive them.
 */
public interface IBusDatasource {

    /**
     * Pair each registration with unregister so the bus drops the subscriber.
     */
    void register(Object subscriber);

    void unregister(Object subscriber);
}
