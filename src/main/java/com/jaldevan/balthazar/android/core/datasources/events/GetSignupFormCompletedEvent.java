/*
 * Bus event that ends the sign-up form request; isSuccessful() from BaseEvent is true only when
 * the form constructor built it, since that one passes no error.
 */
package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;

/**
 * Carries the sign-up form; null on failure.
 */
public class GetSignupFormCompletedEvent extends BaseEvent {

    private final Form form;

    public GetSignupFormCompletedEvent(Form form) {
        super();
        this.form = form;
    }

    public GetSignupFormCompletedEvent(Error error) {
        super(error);
        this.form = null;
    }

    public Form form() {
        return form;
    }
}
