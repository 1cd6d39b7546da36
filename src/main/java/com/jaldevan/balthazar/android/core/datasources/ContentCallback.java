package com.jaldevan.balthazar.android.core.datasources;

/**
 * Receives content loaded asynchronously; the result may be null when nothing was found.
 */
public interface ContentCallback<T> {

    /**
     * Implementations must accept null, which is how an empty result arrives.
     */
    void onContentRetrieved(T content);
}
