/*
 * Downloads a URL on a background thread by executing DataService.downloadFile synchronously. It
 * creates missing parent folders, then copies the response body to destination in 8 KB chunks. On
 * the main thread, it reports success or ERROR_NETWORK to the callback.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import android.os.AsyncTask;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.services.DataService;
import com.jaldevan.balthazar.android.core.model.error.Error;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Streams a file through the API client (so with its headers) into destination. A failed
 * download deletes the partial file.
 */
class DownloadFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final NetworkCallback<Void> callback;
    private final DataService dataService;
    private final String url;
    private final File destination;

    DownloadFileAsyncTask(NetworkCallback<Void> callback, DataService dataService, String url, File destination) {
        this.callback = callback;
        this.dataService = dataService;
        this.url = url;
        this.destination = destination;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Response<ResponseBody> response = dataService.downloadFile(url).execute();
            ResponseBody body = response.body();
            // On an HTTP error or an empty body, this returns false before anything is opened or
            // deleted, so a file already at destination is kept.
            if (!response.isSuccessful() || body == null) {
                Timber.w("Download failed for %s, code = %d", url, response.code());
                return false;
            }
            File parent = destination.getParentFile();
            // Missing parent folders are created first. If mkdirs fails, the FileOutputStream
            // below throws and the catch handles it.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Both streams are closed by try-with-resources, the output first, which flushes its
            // buffer before true is returned.
            try (InputStream in = body.byteStream(); OutputStream out = new BufferedOutputStream(new FileOutputStream(destination))) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the body. Only the count actually read is written,
                // so the last partial chunk is not padded.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (Exception e) {
            Timber.w(e, "Download failed for %s", url);
            // Any exception, whether while executing the call or while copying, deletes
            // destination, so no partial file is left behind.
            destination.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null callback is allowed: the download still runs and the outcome is simply dropped.
        if (callback == null) {
            return;
        }
        // The null check guards the unboxing, so a null result counts as a failure.
        if (success != null && success) {
            callback.onSuccess(null);
        } else {
            callback.onError(Error.create(Error.ERROR_NETWORK, "Could not download " + url));
        }
    }
}
