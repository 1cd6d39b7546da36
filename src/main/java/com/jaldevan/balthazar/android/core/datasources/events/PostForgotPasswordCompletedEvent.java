package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Posted when the forgotten password request got its answer.
 */
public class PostForgotPasswordCompletedEvent extends BaseEvent {

    public PostForgotPasswordCompletedEvent() {
        super();
    }

    /**
     * Failed request; success carries nothing beyond the absence of an error.
     */
    public PostForgotPasswordCompletedEvent(Error error) {
        super(error);
    }
}
