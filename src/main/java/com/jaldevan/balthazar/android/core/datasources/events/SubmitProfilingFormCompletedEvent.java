package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Posted when the profiling form was submitted, telling whether the school contact was accepted
 * in it.
 */
public class SubmitProfilingFormCompletedEvent extends BaseEvent {

    private final boolean schoolContactAccepted;

    public SubmitProfilingFormCompletedEvent(boolean schoolContactAccepted) {
        super();
        this.schoolContactAccepted = schoolContactAccepted;
    }

    public SubmitProfilingFormCompletedEvent(Error error) {
        super(error);
        // False on failure too, so a false value alone does not say whether the submission worked;
        // check isSuccessful first.
        this.schoolContactAccepted = false;
    }

    public boolean isSchoolContactAccepted() {
        return schoolContactAccepted;
    }
}
