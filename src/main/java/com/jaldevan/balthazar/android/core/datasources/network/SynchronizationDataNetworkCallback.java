package com.jaldevan.balthazar.android.core.datasources.network;

import com.jaldevan.balthazar.android.core.datasources.network.retrofit.DataCallType;

/**
 * Synchronization callback: it also gets the content MD5 and call type, to store them through
 * NetworkManager.storeContentCache once the content is saved.
 */
public interface SynchronizationDataNetworkCallback<T> extends DataNetworkCallback<T> {

    /**
     * Store the MD5 only after saving, or later calls may skip content never saved.
     */
    void onSuccess(T response, String contentKey, DataCallType dataCallType);
}
