package com.jaldevan.balthazar.android.core.datasources.network;

/**
 * Callback for content sent with its stored MD5: the server may answer that nothing changed.
 */
public interface DataNetworkCallback<T> extends NetworkCallback<T> {

    /**
     * Keep the local copy: no content comes back in this case.
     */
    void onContentNotModified();
}
