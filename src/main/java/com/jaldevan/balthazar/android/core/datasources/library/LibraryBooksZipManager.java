/*
 * Downloads a library-books zip, extracts it into the library files directory, and then rewrites
 * every quizzes.json found in the extracted book folders. donwloadAndUnzip has the network manager
 * save the zip to the content cache. It then runs the extraction on an io thread and delivers the
 * result, with the names of the extracted top-level directories, on the main thread. cleanZipFiles
 * is meant to run after extraction: it scans the same library directory and uses the
 * remainingFiles counter to report success once after every quiz file has been rewritten.
 */
package com.jaldevan.balthazar.android.core.datasources.library;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.ReadFasterJsonFileRXTask;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.RetrofitManager;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils;
import com.jaldevan.balthazar.android.core.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryBooksZipManager {

    private static final String ZIP_LOCAL_NAME = "libraryBooks";
    private static final String FILE_QUIZZES = "quizzes.json";

    private Context context;
    private RetrofitManager networkManager;
    private final IStaticContentManager storageManager;
    /**
     * Counts the quiz files cleanZipFiles is still waiting on; it is reset at the start of each
     * cleanZipFiles call.
     */
    private int remainingFiles;

    public LibraryBooksZipManager(@NonNull Context context, @NonNull NetworkManager networkManager, @NonNull IStaticContentManager storageManager) {
        // Keeps only the application context, so this long-lived manager does not hold a reference
        // to an Activity.
        this.context = context.getApplicationContext();
        // The passed manager must be a RetrofitManager, or construction fails with a
        // ClassCastException.
        this.networkManager = (RetrofitManager) networkManager;
        this.storageManager = storageManager;
    }

    public void donwloadAndUnzip(String urlBooks, final String localNameZip, final FileUtils.UnzipFileCallback unzipFileCallback) {
        // The zip goes in the content cache directory under the given name, for example "book42"
        // becomes "<cache>/book42.zip".
        final File destZipFile = new File(FileContentStorage.getContentCacheFilesDir(context) + "/" + localNameZip + ".zip");
        networkManager.downloadZip(urlBooks, destZipFile, new NetworkCallback<Void>() {

            @Override
            public void onSuccess(Void model) {
                // The extraction call fills this list on the io thread. onNext reads it only after
                // observeOn has moved delivery to the main thread.
                final List<String> directoryNamesInZip = new ArrayList<>();
                createUnzipFileObservable(destZipFile,
                        getLibraryStorageDir(),
                        directoryNamesInZip)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Boolean extractSucceed) {
                                // The extractor returns false for a failed extraction instead of
                                // throwing, so both this branch and onError end in
                                // onFileUnzippedError.
                                if (extractSucceed) {
                                    unzipFileCallback.onFileUnzippedSuccess(directoryNamesInZip);
                                    // The zip is deleted only after a successful extraction and
                                    // after the caller has been notified, so a failed extraction
                                    // leaves it in the cache.
                                    FileBackgroundUtils.INSTANCE.deleteFile(destZipFile);
                                } else {
                                    unzipFileCallback.onFileUnzippedError();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                unzipFileCallback.onFileUnzippedError();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

            @Override
            public void onError(Error error) {
                // A download failure skips extraction entirely and goes to the same error callback
                // used for extraction failures.
                unzipFileCallback.onFileUnzippedError();
            }
        });
    }

    private File getLibraryStorageDir() {
        return FileContentStorage.getLibraryFilesDir(context);
    }

    /**
     * Wraps the blocking extraction in an Observable that emits one Boolean and then completes, so
     * the caller can choose the threads.
     */
    private Observable<Boolean> createUnzipFileObservable(final File destZipFile, final File androidMedia, final List<String> directoryNamesInZip) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                // Extracts into the library files directory and adds each top-level directory name
                // from the archive to directoryNamesInZip.
                boolean isSuccess = FileUtils.extractZipToFoldersAllowEmpty(destZipFile.getAbsolutePath(), FileContentStorage.getLibraryFilesDir(context).getAbsolutePath(), directoryNamesInZip);
                subscriber.onNext(isSuccess);
                subscriber.onComplete();
            }
        });
    }

    /**
     * Rewrites the quiz files found in the unzipped library book folders
     *
     * @param callback The callback to notify the results
     */
    public void cleanZipFiles(final CleanZipFilesCallback callback) {

        File[] listFiles = new File(getLibraryStorageDir() + "").listFiles(); // can be null
        List<Pair<File, File>> quizList = new ArrayList<>();

        // Only the direct children of each top-level folder are checked, so a quizzes.json nested
        // deeper or placed loose in the library directory is ignored.
        if (listFiles != null) {
            for (File unzippedFolder : listFiles) {
                if (!unzippedFolder.isDirectory()) {
                    continue;
                }
                File[] listFilesInExternalFolder = unzippedFolder.listFiles();
                if (listFilesInExternalFolder != null) {
                    for (File file : listFilesInExternalFolder) {
                        if (file.isFile()) {
                            // The match ignores case, so "Quizzes.JSON" is picked up as well.
                            if (FILE_QUIZZES.equalsIgnoreCase(file.getName())) {
                                quizList.add(new Pair<>(unzippedFolder, file));
                            }
                        }
                    }
                }
            }
        }

        remainingFiles = quizList.size();
        // With no quiz files, or no library directory at all, success is reported immediately.
        if (remainingFiles < 1) {
            onFinishedProcessingFiles(callback);
        } else {
            for (Pair<File, File> p : quizList) {
                if (FILE_QUIZZES.equalsIgnoreCase(p.second.getName())) { // Clean Quiz files
                    // Each file's success decrements the shared counter. With two matching folders
                    // it goes 2, 1, 0, and the outer callback succeeds only at 0. A failure calls
                    // onError without decrementing, so onSuccess is not reached after that.
                    processQuizFile(p.first, p.second, new CleanZipFilesCallback() {
                        @Override
                        public void onSuccess() {
                            remainingFiles--;
                            if (remainingFiles == 0) {
                                onFinishedProcessingFiles(callback);
                            }
                        }

                        @Override
                        public void onError() {
                            callback.onError();
                        }
                    });
                }
            }
        }
    }

    private void onFinishedProcessingFiles(final CleanZipFilesCallback callback) {
        callback.onSuccess();
    }

    private void processQuizFile(final File folder, final File quizFile, final CleanZipFilesCallback callback) {
        // Parses the folder's quizzes.json as a list of ApiQuiz in the background task and hands
        // the parsed list to the storage manager, which writes it back for that same folder.
        new ReadFasterJsonFileRXTask<ApiQuiz, List<ApiQuiz>>(context, new NetworkCallback<List<ApiQuiz>>() {
            @Override
            public void onSuccess(List<ApiQuiz> model) {
                storageManager.rewriteApiQuizList(model, folder);
                callback.onSuccess();
            }

            @Override
            public void onError(Error error) {
                callback.onError();
            }
        }, folder, FILE_QUIZZES, null, ApiQuiz.class)
                .start();
    }


    /**
     * Callback for cleanZipFiles, also reused internally to report each individual quiz file.
     */
    public interface CleanZipFilesCallback {
        void onSuccess();

        void onError();
    }
}
