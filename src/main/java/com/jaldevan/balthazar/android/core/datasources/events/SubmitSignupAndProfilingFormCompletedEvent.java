package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Posted when the mixed sign-up and profiling form was submitted.
 */
public class SubmitSignupAndProfilingFormCompletedEvent extends BaseEvent {

    public SubmitSignupAndProfilingFormCompletedEvent() {
        super();
    }

    /**
     * Failed submission; success carries no data beyond the absence of an error.
     */
    public SubmitSignupAndProfilingFormCompletedEvent(Error error) {
        super(error);
    }
}
