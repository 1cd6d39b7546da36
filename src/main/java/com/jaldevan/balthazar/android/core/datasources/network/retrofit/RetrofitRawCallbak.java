/*
 * Specializes RetrofitCallbak for calls whose callback takes the API entity type A itself.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;

import retrofit2.Retrofit;

/**
 * RetrofitCallbak without mapping: the callback receives the API entities themselves.
 */
class RetrofitRawCallbak<A> extends RetrofitCallbak<A> {

    RetrofitRawCallbak(Retrofit retrofit, UserSessionManager userSessionManager, RetrofitMd5Storage md5Storage,
                       DataCallType dataCallType, NetworkCallback<A> callback) {
        // With a null mapper, onResponse passes response.body() on unchanged, and a 304 gives a
        // plain callback null.
        super(retrofit, userSessionManager, md5Storage, dataCallType, callback, null);
    }
}
