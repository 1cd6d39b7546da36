package com.jaldevan.balthazar.android.core.datasources;

import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.user.User;

/**
 * Follows the creation of an associated (child) account, then the filling of its profiling, and
 * the later updates of that account.
 */
public interface AccountSwitchCreationCallback {

    void onAccountRegistered(User user);

    void onAccountRegisterError(Error error);

    void onAccountProfilingFilled(User user);

    /**
     * Comes after onAccountRegistered succeeded, so the user is given even though its profiling
     * failed.
     */
    void onAccountProfilingFailed(User user);

    void onAccountUpdated(User user);

    void onAccountUpdatedFailed();
}
