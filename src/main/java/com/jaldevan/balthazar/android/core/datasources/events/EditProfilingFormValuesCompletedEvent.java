package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Posted when new profiling values were sent and the profile reloaded.
 */
public class EditProfilingFormValuesCompletedEvent extends BaseEvent {

    public EditProfilingFormValuesCompletedEvent() {
        super();
    }

    /**
     * Failure event; success has no payload, only the absence of an error.
     */
    public EditProfilingFormValuesCompletedEvent(Error error) {
        super(error);
    }
}
