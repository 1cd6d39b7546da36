package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Posted when switching to another account of the family is done.
 */
public class AccountSwitchedEvent extends BaseEvent {

    public AccountSwitchedEvent() {
        super();
    }

    /**
     * Failed switch; isSuccessful is then false, while the no-argument constructor reports
     * success.
     */
    public AccountSwitchedEvent(Error error) {
        super(error);
    }
}
