package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Bus event reporting the end of an operation: successful when it carries no error.
 */
public class BaseEvent {

    /**
     * isSuccessful depends on this field alone: events built without an error always succeed.
     */
    private final Error error;

    public BaseEvent() {
        this(null);
    }

    public BaseEvent(Error error) {
        this.error = error;
    }

    public Error error() {
        return error;
    }

    public boolean isSuccessful() {
        return error == null;
    }
}
