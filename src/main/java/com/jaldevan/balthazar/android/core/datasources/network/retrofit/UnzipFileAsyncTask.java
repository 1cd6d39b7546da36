/*
 * Extracts every file entry of a zip archive into a destination folder on an AsyncTask background
 * thread, then reports the outcome through an optional callback on the main thread. doInBackground
 * walks the entries in order and copies each file's bytes to the matching path under the
 * destination. It returns false if any exception occurs. onPostExecute chooses the callback method
 * from that Boolean.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

/**
 * Task to unzip a zip file into a destination folder
 */
@Deprecated
public class UnzipFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

    @Deprecated
    interface UnzipFileCallback {
        /**
         * Invoked on the main thread after every entry was processed without an exception.
         */
        void onFileUnzippedSuccess();
        void onError();
    }

    private final File zipFile;
    private final File destFile;
    private final UnzipFileCallback callback;

    public UnzipFileAsyncTask(UnzipFileCallback callback, File zipFile, File destFile) {
        this.callback = callback;
        this.zipFile = zipFile;
        this.destFile = destFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success = false;
        ZipInputStream zipStream = null;
        Log.d("UnzipFileAsyncTask", "start unzipping");
        try {
            zipStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zEntry = null;
            // Each getNextEntry positions the stream at that entry's data, so the inner read loop
            // stops at the end of the current entry, not of the archive.
            while ((zEntry = zipStream.getNextEntry()) != null) {
                Log.d("UnzipFileAsyncTask", "Unzipping " + zEntry.getName());

                // Directory entries are skipped; parent folders for nested entries are created
                // before each file is written.
                if (!zEntry.isDirectory()) {
                    File outFile = new File(destFile, zEntry.getName());
                    // Skip entries that would be written outside the destination folder
                    if (!outFile.getCanonicalPath().startsWith(destFile.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Creates any missing parent folders for nested entries such as img/a/b.png
                    // before the file is opened.
                    outFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(outFile);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    // Copies in 1024-byte chunks until read returns -1 for the current entry.
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = zipStream.read(buffer)) != -1) {
                        bufout.write(buffer, 0, read);
                    }
                    // Closing the buffered stream flushes its last partial buffer into the file.
                    bufout.close();
                    zipStream.closeEntry();
                    fout.close();
                }
            }
            zipStream.close();
            Log.d("UnzipFileAsyncTask", "Unzipping complete. path :  " + destFile.getPath());
            success = true;
        } catch (Exception e) {
            Timber.e("Unzipping failed");
            // Any failure yields false, and files already extracted before it stay on disk.
            success = false;
        }
        finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                }
                catch (IOException e) {
                    Timber.e("Could not close stream");
                }
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result is treated the same as failure.
        if (result != null && result) {
            onFileDownloadSuccess();
        }
        else {
            onFileDownloadError();
        }
    }

    private void onFileDownloadSuccess() {
        if (callback != null) {
            callback.onFileUnzippedSuccess();
        }
    }
    private void onFileDownloadError() {
        if (callback != null) {
            callback.onError();
        }
    }

}
