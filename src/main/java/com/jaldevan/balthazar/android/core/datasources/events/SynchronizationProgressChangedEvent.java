package com.jaldevan.balthazar.android.core.datasources.events;

/**
 * Progress of the running content synchronization, in percent (0 to 100).
 */
public class SynchronizationProgressChangedEvent extends BaseEvent {

    private final int progressPercentage;

    /**
     * Not checked against the 0 to 100 range; the value is stored as given.
     */
    public SynchronizationProgressChangedEvent(int progressPercentage) {
        super();
        this.progressPercentage = progressPercentage;
    }

    public int progressPercentage() {
        return progressPercentage;
    }
}
