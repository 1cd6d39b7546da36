/*
 * Bus event that ends a registration request; the user constructor passes no error to BaseEvent,
 * so isSuccessful() is true for it and false for the error one.
 */
package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.user.User;

/**
 * Carries the newly registered user; null on failure.
 */
public class RegisterUserCompletedEvent extends BaseEvent {

    private final User user;

    public RegisterUserCompletedEvent(User user) {
        super();
        this.user = user;
    }

    public RegisterUserCompletedEvent(Error error) {
        super(error);
        this.user = null;
    }

    public User user() {
        return user;
    }
}
