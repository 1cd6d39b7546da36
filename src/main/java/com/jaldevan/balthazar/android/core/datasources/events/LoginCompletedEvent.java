package com.jaldevan.balthazar.android.core.datasources.events;

import com.jaldevan.balthazar.android.core.datasources.LoginMethod;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.user.User;

/**
 * Carries the logged user and how they logged in; user is null on failure. profileReady tells
 * that the user's profile was loaded before the event was posted.
 */
public class LoginCompletedEvent extends BaseEvent {

    private final User user;
    private final LoginMethod loginMethod;
    /**
     * Not final and false by default: the flag is set after construction, once the profile is
     * loaded.
     */
    private boolean profileReady;

    public LoginCompletedEvent(User user, LoginMethod loginMethod) {
        super();
        this.user = user;
        this.loginMethod = loginMethod;
    }

    public LoginCompletedEvent(Error error) {
        super(error);
        this.user = null;
        // Both null on failure; loginMethod only has meaning on success.
        this.loginMethod = null;
    }

    public User user() {
        return user;
    }

    public LoginMethod loginMethod() {
        return loginMethod;
    }

    public boolean isProfileReady() {
        return profileReady;
    }

    /**
     * Call before the event is posted; subscribers read the flag when they receive it.
     */
    public void setProfileReady(boolean profileReady) {
        this.profileReady = profileReady;
    }
}
