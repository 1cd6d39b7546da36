package com.jaldevan.balthazar.android.core.datasources.network;

import com.jaldevan.balthazar.android.core.model.error.Error;

/**
 * Result of a network call: exactly one of the two methods is called, usually on the main thread.
 */
public interface NetworkCallback<T> {

    void onSuccess(T response);

    /**
     * Be ready to handle either result on any thread, since the main thread is only usual.
     */
    void onError(Error error);
}
