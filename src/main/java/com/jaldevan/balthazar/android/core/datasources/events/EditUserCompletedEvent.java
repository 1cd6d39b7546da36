/*
 * An immutable event that reports how a user edit ended: the success constructor carries the
 * updated User, and the error constructor passes the Error to BaseEvent. Both keep the submitted
 * form values.
 */
package com.jaldevan.balthazar.android.core.datasources.events;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.user.User;

import java.util.Map;

public class EditUserCompletedEvent extends BaseEvent {

    private final User user;
    private final Map<String, Object> formValues;

    public EditUserCompletedEvent(@NonNull User user, Map<String, Object> formValues) {
        super();
        this.user = user;
        this.formValues = formValues;
    }

    public EditUserCompletedEvent(@NonNull final Error error, Map<String, Object> formValues) {
        super(error);
        // On failure there is no user, so user() returns null here and callers must check for the
        // error case first.
        this.user = null;
        this.formValues = formValues;
    }

    public User user() {
        return user;
    }

    public Map<String, Object> getFormValues() {
        return formValues;
    }
}
