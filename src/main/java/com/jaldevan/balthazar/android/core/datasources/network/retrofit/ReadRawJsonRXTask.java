/*
 * Reads one JSON value from a file with Gson into the given result type, optionally maps it, and
 * reports the outcome to a NetworkCallback. The Gson instance registers
 * ApiLibraryBoxFasterDeserializer, so it parses every ApiLibraryBox in the result.
 * startOnSameThread works on the calling thread. start works on an RxJava IO thread and delivers
 * on the Android main thread. Errors are stored in the error field and surface as a null result.
 * After a successful read the file is deleted, whichever constructor was used.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiLibraryBoxFasterDeserializer;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;

import timber.log.Timber;

/**
 *  assume there is only one JSON object in a file inside bundle/ folder
 */
public class ReadRawJsonRXTask<A, M> {

    private final Context context;
    private final NetworkCallback<M> networkCallback;
    private final String jsonPath;
    /**
     * Type handed to Gson.fromJson; the parsed value is then treated as A without a check.
     */
    private final Type resultType;
    private final Mapper<A, M> mapper;

    private File folder;

    /**
     * Set when opening or parsing the file fails, and passed to networkCallback.onError on every
     * failure path.
     */
    private Error error;


    public ReadRawJsonRXTask(Context context,
                             NetworkCallback<M> networkCallback,
                             String jsonPath,
                             Type resultType,
                             Mapper<A, M> mapper) {
        this.context = context.getApplicationContext();
        this.networkCallback = networkCallback;
        this.jsonPath = jsonPath;
        this.resultType = resultType;
        this.mapper = mapper;
        // Defaults to the bundle folder; the other constructor accepts any folder.
        this.folder = FileContentStorage.getBundleFilesDir(context);
    }

    public ReadRawJsonRXTask(Context context,
                             NetworkCallback<M> networkCallback,
                             File folder,
                             String jsonPath,
                             Type resultType,
                             Mapper<A, M> mapper) {
        this.context = context.getApplicationContext();
        this.networkCallback = networkCallback;
        this.jsonPath = jsonPath;
        this.resultType = resultType;
        this.mapper = mapper;
        this.folder = folder;
    }

    /**
     * Blocks the caller for the whole read, parse and map; a null result, including one returned
     * by the mapper, goes to onError.
     */
    public void startOnSameThread() {
        M mappedResult = getMappedResult();
        if (mappedResult == null) {
            networkCallback.onError(error);
        }
        else {
            networkCallback.onSuccess(mappedResult);
        }
    }

    /**
     * Same flow as startOnSameThread, but reading runs on Schedulers.io() and the callback fires
     * on the main thread. An exception anywhere in the pipeline reports the stored error field
     * rather than the Throwable.
     */
    public void start() {
        Observable.create(
                (ObservableEmitter<M> e) -> {
                    e.onNext(getMappedResult());
                    e.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<M>() {
                    @Override
                    public void onSubscribe(Disposable d) {}
                    @Override
                    public void onNext(M mappedResult) {
                        if (mappedResult == null) {
                            networkCallback.onError(error);
                        }
                        else {
                            networkCallback.onSuccess(mappedResult);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        networkCallback.onError(error);
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    private M getMappedResult() {
        // A new Gson is built on every call, so the custom deserializer applies only to this read.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ApiLibraryBox.class, new ApiLibraryBoxFasterDeserializer())
                .create();

        Timber.d("Reading json = " + jsonPath);
        A objectGSON = null;
        File fileInput = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Concatenation means folder /files/bundle with jsonPath library.json resolves to
            // /files/bundle/library.json.
            fileInput = new File(folder +"/"+jsonPath);
            fileReader = new FileReader(fileInput);
            bufferedReader	= new BufferedReader(fileReader);
            // JsonReader streams tokens from the buffered reader, so the whole file is not first
            // loaded into a String.
            objectGSON = gson.fromJson(new JsonReader(bufferedReader), resultType);
        } catch (Exception e) {
            Timber.e("Could not read file from /bundle folder");
            // Missing files, I/O errors and Gson parse errors all end up as the same
            // ERROR_BUNDLE_FILE.
            error = Error.create("ERROR_BUNDLE_FILE", "Could not read file from /bundle");
        } finally {
            // Each reader is closed in its own try, so a failure closing one still lets the other
            // be closed.
            if (fileReader != null) {
                try {
                    fileReader.close();
                }
                catch (IOException e) {
                    Timber.e("Could not close stream");
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException e) {
                    Timber.e("Could not close stream");
                }
            }
        }
        if (error != null) {
            return null;
        }
        // Without a mapper, the parsed object is cast unchecked to M.
        M result = mapper != null ? mapper.map(objectGSON) : (M) objectGSON;
        // Runs only after a successful read, and with no flag, so the file is removed even when an
        // explicit folder was given.
        FileBackgroundUtils.INSTANCE.deleteFile(fileInput);
        return result;
    }
}
