package com.jaldevan.balthazar.android.core.datasources.network.mocks;

import android.content.Context;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;

import java.lang.reflect.Type;

/**
 * ReadJsonAsyncTask without mapping: the callback receives the API entities themselves.
 */
class ReadJsonRawAsyncTask<A> extends ReadJsonAsyncTask<A, A> {

    ReadJsonRawAsyncTask(Context context, NetworkCallback<A> callback, String jsonPath, Type type) {
        super(context, callback, jsonPath, type, null);
    }
}
