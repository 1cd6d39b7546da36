/*
 * Reads a JSON array from a file, parses it with LoganSquare into a list of the given element
 * class, optionally maps the list, and reports the result to a NetworkCallback. startOnSameThread
 * runs the work on the calling thread. start runs it on an RxJava IO thread and delivers on the
 * Android main thread. getMappedResult records failures in the error field and returns null, which
 * both paths turn into onError. The file is deleted after a successful read only when the task
 * uses the default bundle folder.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import timber.log.Timber;

/**
 *  assume there is a file inside bundle/ folder
 */
public class ReadFasterJsonFileRXTask<A, M> {

    private final Context context;
    private final NetworkCallback<M> networkCallback;
    private final String jsonPath;
    private final Class jsonObjectClass;
    private final Mapper<List<A>, M> mapper;

    private File folder;

    /**
     * Set when reading or parsing fails, and passed to networkCallback.onError by every failure
     * path.
     */
    private Error error;

    /**
     * True by default; the constructor taking an explicit folder sets it to false, so only files
     * read from the bundle folder are removed afterwards.
     */
    private boolean deleteFileOnceProcessed = true;

    public ReadFasterJsonFileRXTask(Context context,
                                    NetworkCallback<M> networkCallback,
                                    File folder,
                                    String jsonPath,
                                    Mapper<List<A>, M> mapper,
                                    Class<A> jsonObjectClass) {
        // Stores the application context instead of the caller's context.
        this.context = context.getApplicationContext();
        this.networkCallback = networkCallback;
        this.jsonPath = jsonPath;
        this.mapper = mapper;
        this.jsonObjectClass = jsonObjectClass;
        this.folder = folder;
        this.deleteFileOnceProcessed = false;
    }

    public ReadFasterJsonFileRXTask(Context context,
                                    NetworkCallback<M> networkCallback,
                                    String jsonPath,
                                    Mapper<List<A>, M> mapper,
                                    Class<A> jsonObjectClass) {
        this.context = context.getApplicationContext();
        this.networkCallback = networkCallback;
        this.jsonPath = jsonPath;
        this.mapper = mapper;
        this.jsonObjectClass = jsonObjectClass;
        // Uses the bundle folder, and deleteFileOnceProcessed keeps its true default.
        this.folder = FileContentStorage.getBundleFilesDir(context);
    }

    /**
     * Blocks the caller while the file is read and parsed; a null result, including a null
     * returned by the mapper, goes to onError.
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

    public void start() {
        // Any exception thrown while producing or emitting the result reaches onError, which
        // reports the stored error field rather than the Throwable.
        Observable.<M>create(
                e -> {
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
                        onResultReady(mappedResult);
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
        Timber.i("Reading bundle json = "+ jsonPath);
        File fileInput = null;
        InputStream inputStream = null;
        List<A> objectList = null;
        try {
            // The path is built by string concatenation, so folder /files/bundle with jsonPath
            // posts.json gives /files/bundle/posts.json.
            fileInput = new File(folder +"/"+jsonPath);
            inputStream = new BufferedInputStream(new FileInputStream(fileInput));
            // A missing file, an I/O failure or malformed JSON is caught below and becomes
            // ERROR_BUNDLE_FILE.
            objectList = LoganSquare.parseList(inputStream, jsonObjectClass);
        } catch (Exception e) {
            Timber.e("Could not read file from /bundle folder");
            error = Error.create("ERROR_BUNDLE_FILE", "Could not read file from /bundle");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    Timber.e("Could not close stream");
                }
            }
        }
        // On failure the file is kept, and null tells both callers to report the error.
        if (error != null) {
            return null;
        }
        // Without a mapper, the parsed list itself is returned through an unchecked cast, so M
        // must then be List<A>.
        M result = mapper != null ? mapper.map(objectList) : (M) objectList;
        Timber.i("Done reading bundle json = "+jsonPath+" : "+ (objectList != null ? objectList.size() : "?"));

        // Deletion happens only after parsing and mapping have both succeeded.
        if(deleteFileOnceProcessed){
            FileBackgroundUtils.INSTANCE.deleteFile(fileInput);
        }
        return result;
    }

    private void onResultReady(M result) {
        if (result == null) {
            networkCallback.onError(error);
        }
        else {
            networkCallback.onSuccess(result);
        }
    }
}
