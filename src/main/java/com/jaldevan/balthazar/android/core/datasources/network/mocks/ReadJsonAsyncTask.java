/*
 * Serves mock network answers from JSON files in the bundle files directory. On a background
 * thread, it optionally sleeps, parses the file with Gson set up with the library box, user and
 * my-future box deserializers, and maps the result. onPostExecute then runs on the main thread and
 * passes either the result or an error to the callback. The error field carries the outcome from
 * one step to the other.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mocks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFutureBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiUser;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiLibraryBoxFasterDeserializer;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiMyFutureBoxDeserializer;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiUserDeserializer;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.error.Error;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Answers like a network call from a JSON file of the bundle folder, read with the same Gson setup
 * as the API client, then mapped. The integer given to execute is a delay in seconds, standing for
 * the network time.
 */
class ReadJsonAsyncTask<A, M> extends AsyncTask<Integer, Void, M> {

    /**
     * Only the application context is kept, so the task holds no reference to a shorter-lived
     * context such as an Activity while it sleeps.
     */
    private final Context context;
    private final NetworkCallback<M> callback;
    private final String jsonPath;
    private final Type type;
    private final Mapper<A, M> mapper;

    /**
     * Set only when reading fails. onPostExecute checks it instead of the result, because a mapper
     * may also return null on success.
     */
    private Error error;

    ReadJsonAsyncTask(Context context, NetworkCallback<M> callback, String jsonPath, Type type, Mapper<A, M> mapper) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.jsonPath = jsonPath;
        this.type = type;
        this.mapper = mapper;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected M doInBackground(Integer... delays) {
        try {
            // The task sleeps only when the first argument is present, non-null and positive. For
            // example, execute(2) waits 2000 ms, while execute() or execute(0) does not wait.
            if (delays != null && delays.length > 0 && delays[0] != null && delays[0] > 0) {
                // An interruption during the sleep, such as from cancel(true), ends up in the
                // catch and is reported as a bundle file error.
                Thread.sleep(TimeUnit.SECONDS.toMillis(delays[0]));
            }
            // A new Gson is built on each run. Types other than the three registered ones are read
            // by Gson's default reflection.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(ApiLibraryBox.class, new ApiLibraryBoxFasterDeserializer())
                    .registerTypeAdapter(ApiUser.class, new ApiUserDeserializer())
                    .registerTypeAdapter(ApiMyFutureBox.class, new ApiMyFutureBoxDeserializer())
                    .create();
            A parsed;
            // jsonPath is relative to the bundle files directory. try-with-resources closes the
            // reader even when parsing throws.
            try (Reader reader = new BufferedReader(new FileReader(new File(FileContentStorage.getBundleFilesDir(context), jsonPath)))) {
                parsed = gson.fromJson(reader, type);
            }
            // With no mapper, as in ReadJsonRawAsyncTask where A and M are the same type, the
            // parsed entity is returned through an unchecked cast.
            return mapper != null ? mapper.map(parsed) : (M) parsed;
        } catch (Exception e) {
            // Any failure, whether a missing file, bad JSON or an exception from the mapper, is
            // logged and becomes ERROR_BUNDLE_FILE.
            Timber.e(e, "Could not read mock file %s", jsonPath);
            error = Error.create(Error.ERROR_BUNDLE_FILE, "Could not read " + jsonPath);
            return null;
        }
    }

    @Override
    protected void onPostExecute(M result) {
        // Exactly one callback method is called, on the main thread.
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
