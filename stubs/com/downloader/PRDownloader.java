// Stand-in for PRDownloader: hands each download to OkHttp, writes the body to dirPath/fileName
// and reports the outcome on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public final class PRDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {}

    /**
     * This stub ignores the context and keeps only the config.
     */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) { config = downloaderConfig; }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static class DownloadRequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() { return new DownloadRequest(url, new File(dirPath, fileName)); }
    }

    public static class DownloadRequest {
        private final String url;
        private final File destination;

        DownloadRequest(String url, File destination) {
            this.url = url;
            this.destination = destination;
        }

        /** The body goes to a temporary file first, so a failed download leaves no partial file. */
        public int start(OnDownloadListener listener) {
            Request.Builder request = new Request.Builder().url(url);
            if (config.userAgent != null) request.header("User-Agent", config.userAgent);
            Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> listener.onError(new Error(false, true, e.getMessage())));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            String message = r.code() + " " + r.message();
                            main.post(() -> listener.onError(new Error(true, false, message)));
                            return;
                        }
                        File dir = destination.getParentFile();
                        if (dir != null) dir.mkdirs();
                        File part = new File(destination.getPath() + ".part");
                        try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                            sink.writeAll(r.body().source());
                        }
                        if (!part.renameTo(destination)) throw new IOException("Could not write " + destination);
                        main.post(listener::onDownloadComplete);
                    } catch (IOException e) {
                        main.post(() -> listener.onError(new Error(false, true, e.getMessage())));
                    }
                }
            });
            // This stub hands out a new counter value on every call, whereas the library derives
            // the id from the URL, folder and file name.
            return IDS.incrementAndGet();
        }
    }
}
