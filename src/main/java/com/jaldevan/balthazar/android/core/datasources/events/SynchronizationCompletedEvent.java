package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Posted when a content synchronization ended. startedAsForegroundSync tells that the user started
 * it (for example by picking a library book), so its result is shown even if the screen did not
 * ask for it.
 */
public class SynchronizationCompletedEvent extends BaseEvent {

    private final boolean startedAsForegroundSync;

    public SynchronizationCompletedEvent(boolean startedAsForegroundSync) {
        super();
        this.startedAsForegroundSync = startedAsForegroundSync;
    }

    /**
     * hasProgress tells whether a progress was shown while it ran; the result is handled the same.
     */
    public SynchronizationCompletedEvent(boolean startedAsForegroundSync, boolean hasProgress) {
        // hasProgress is ignored: the event equals the one built by the one-argument constructor.
        this(startedAsForegroundSync);
    }

    public SynchronizationCompletedEvent(Error error) {
        super(error);
        // A failure always reports false, so its result is shown only where the screen asked for
        // it.
        this.startedAsForegroundSync = false;
    }

    public boolean isStartedAsForegroundSync() {
        return startedAsForegroundSync;
    }
}
