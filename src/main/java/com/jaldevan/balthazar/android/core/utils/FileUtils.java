/*
 * File and folder helpers covering streamed copies, JSON list persistence with Gson or
 * LoganSquare, zip extraction with entry path checks, folder sizing, and copying a file to a
 * user-visible folder. The read helpers swallow errors and return an empty list, and the JSON
 * write helpers return false on failure. The zip helpers and copy throw to their caller instead.
 * copyFileToDownloadDir and onPermissionCopyFileGranted form one path. The first checks the
 * storage permission on Android 6 to 9 and either requests it or calls the second. The second
 * copies the file, then opens it or registers it as a download, and reports through
 * DownloadFileDeviceCallback.
 */
package com.jaldevan.balthazar.android.core.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFutureBox;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiLibraryBoxFasterDeserializer;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiMyFutureBoxDeserializer;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel;
import com.jaldevan.balthazar.android.utils.SharingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

/**
 * File/Folder operation helper class
 */
public class FileUtils {

    private FileUtils() {
    }


    /**
     * Copies the stream to the file in 1 KB chunks and closes the input stream whether or not the
     * copy worked, so callers must not reuse it. The result is false for a null argument or an
     * IOException, and a partly written file may remain.
     */
    public static boolean writeInputStreamToFile(InputStream inputStream, File file) {

        if (inputStream == null || file == null) return false;

        boolean bOK = true;
        OutputStream outputStream = null;
        try {

            outputStream = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();

        } catch (IOException e) {
            Timber.d(e, "Error writing to file");
            bOK = false;
        } finally {
            // Close failures are only logged and do not change the returned result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Timber.d(e, "Error closing input stream");
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Timber.d(e, "Error closing output stream");
                }
            }
        }
        return bOK;
    }

    /**
     * Reads a top-level JSON array one element at a time, deserializing each element to
     * contentModel.jsonStorageClass(). ApiLibraryBox and ApiMyFutureBox use their own
     * deserializers. Any failure discards the elements read so far and returns an empty list.
     */
    public static <A> List<A> readJsonContentFile(Context context, File file, FileContentStorageModel contentModel) {
        try {
            JsonReader reader = new JsonReader(new FileReader(file));
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(ApiLibraryBox.class, new ApiLibraryBoxFasterDeserializer())
                    .registerTypeAdapter(ApiMyFutureBox.class, new ApiMyFutureBoxDeserializer())
                    .create();

            List<A> contentList = new ArrayList<>();
            // If the file does not start with an array, beginArray throws IllegalStateException,
            // which reaches the generic catch below.
            reader.beginArray();
            while (reader.hasNext()) {
                A box_A = gson.fromJson(reader, contentModel.jsonStorageClass());
                contentList.add(box_A);
            }
            reader.endArray();
            reader.close();

            return contentList;
        } catch (JsonParseException | IOException e) {
            // FileNotFoundException is a subclass of IOException; a missing file is logged at
            // debug level as an expected case, other read errors at error level.
            if (e instanceof FileNotFoundException) {
                Timber.d("File not found : %s", file.getPath());
            } else {
                Timber.e(e, "Impossible to read file %s", file.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Parses the whole list in one LoganSquare call; any exception is logged and a fresh empty
     * list is returned.
     */
    public static <A> List<A> readJsonContentFileFasterWithLoganSquare(Context context, File file, FileContentStorageModel contentModel) {
        List<A> contentList = new ArrayList<>();

        try {
            InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            List<A> items = LoganSquare.parseList(inputStream, contentModel.jsonStorageClass());

            inputStream.close();

            return items;

        } catch (Exception e) {
            Log.e("FileUtils", "Impossible to read from file " + e.getMessage());
            return new ArrayList<>();
        }

    }

    /**
     * Runs on the calling thread and returns only after the file is closed, writing the items as a
     * two-space-indented JSON array typed by contentModel.jsonStorageClass().
     */
    public static <A> boolean writeJsonContentFileAsync(Context context, File file, FileContentStorageModel contentModel, List<A> contentList) {
        boolean result;
        try {
            Gson gson = new GsonBuilder().create();
            // FileWriter truncates an existing file first, so a failure part way leaves it
            // incomplete rather than unchanged.
            JsonWriter writer = new JsonWriter(new BufferedWriter(new FileWriter(file)));
            writer.setIndent("  ");
            writer.beginArray();
            for (A contentItem : contentList) {
                gson.toJson(contentItem, contentModel.jsonStorageClass(), writer);
            }
            writer.endArray();
            writer.close();

            result = true;
        } catch (IOException e) {
            Log.e("FileUtils", "Impossible to write into file " + e.getMessage());
            result = false;
        } catch (Exception e) {
            Log.e("FileUtils", "Impossible to write into file " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Serializes the whole list in one LoganSquare call; any exception is logged and reported as
     * false.
     */
    public static <A> boolean writeJsonContentFileFasterWithLoganSquare(Context context, File file, FileContentStorageModel contentModel, List<A> contentList) {
        try {
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            LoganSquare.serialize(contentList, outputStream);

            // don't forget to close the output stream
            outputStream.close();
            return true;
        } catch (Exception e) {
            Log.e("FileUtils", "Impossible to write into file " + e.getMessage());
            return false;
        }
    }

    /**
     * The boolean result is dropped, so callers of this method cannot detect a failed write.
     */
    public static <A> void writeJsonContentFile(Context context, File file, FileContentStorageModel contentModel, List<A> contentList) {
        writeJsonContentFileAsync(context, file, contentModel, contentList);
    }

    public static void deleteJsonContentFile(File file) {
        if (file.exists()) {
            // The result of delete is ignored; a file that cannot be removed stays without notice.
            file.delete();
        }
    }

    /**
     * Not recursive: File.delete removes only files and empty directories, so non-empty
     * subdirectories survive.
     */
    public static void deleteFilesInDir(File dir) {
        File[] files = dir.listFiles();
        if (null != files) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void copy(final File fromFile, final File toFile) throws IOException {

        final InputStream from = new FileInputStream(fromFile);
        try {
            final OutputStream to = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;

                // Stops on a read of 0 or -1. Read and write errors are passed on to the
                // caller.
                while ((bytesRead = from.read(buffer)) > 0)
                    to.write(buffer, 0, bytesRead);
            } catch (Exception exception) {
                // The same exception is rethrown after logging, so the precise rethrow still
                // matches the declared IOException.
                exception.printStackTrace();
                throw exception;
            } finally {
                to.close();
            }
        } finally {
            from.close();
        }
    }

    /**
     * Extracts into a folder named after the path minus its last four characters, so "/data/a.zip"
     * goes to "/data/a". Nested entries ending in ".zip" are extracted the same way beside the
     * written copy. It returns true on success; errors are thrown.
     */
    @Deprecated
    public static boolean extractZipToFolders(String filePath) throws ZipException, IOException {
        System.out.println(filePath);
        File file = new File(filePath);
        ZipFile ZipFile = new ZipFile(file);

        int BUFFER = 2048;
        String NewPath = filePath.substring(0, filePath.length() - 4);
        new File(NewPath).mkdir();

        Enumeration zipFileEntries = ZipFile.entries();

        // Process each entry
        while (zipFileEntries.hasMoreElements()) {
            // grab a zip file entry
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            // Entries whose resolved path leaves NewPath are rejected with a ZipException before
            // anything is written.
            File destFile = newZipEntryFile(NewPath, currentEntry);
            File destinationParent = destFile.getParentFile();

            // create the parent directory structure if needed
            destinationParent.mkdirs();

            if (!entry.isDirectory()) {
                BufferedInputStream is = new BufferedInputStream(ZipFile
                        .getInputStream(entry));
                int currentByte;
                // establish buffer for writing file
                byte data[] = new byte[BUFFER];

                // write the current file to disk
                FileOutputStream fos = new FileOutputStream(destFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos,
                        BUFFER);

                // read and write until last byte is encountered
                while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, currentByte);
                }
                dest.flush();
                dest.close();
                is.close();
            }

            // The recursion runs after the entry has been written, so the nested archive already
            // exists on disk.
            if (currentEntry.endsWith(".zip")) {
                // found a zip file, try to open
                extractZipToFolders(destFile.getAbsolutePath());
            }
        }
        return true;
    }

    /**
     * Streams the entries into newPath, creating directories and files. Each directory entry's
     * name, with every slash removed, is appended to listRootDirectory: "docs/" becomes "docs" and
     * "docs/img/" becomes "docsimg". Returns true on success; errors are thrown.
     */
    public static boolean extractZipToFoldersAllowEmpty(String filePath, String newPath, List<String> listRootDirectory)
            throws Exception {
        File zipFile = new File(filePath);

        final int BUFFER = 1024;

        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry ze;

        while ((ze = zis.getNextEntry()) != null) {
            String currentEntry = ze.getName();

            File destFile = newZipEntryFile(newPath, currentEntry);

            if (ze.isDirectory()) {
                String directoryName = ze.getName().replace("/", "");
                if (!TextUtils.isEmpty(directoryName)) {
                    listRootDirectory.add(directoryName);
                }
                destFile.mkdirs();
            } else {
                byte[] bytesIn = new byte[BUFFER];
                int read;
                File destinationParent = destFile.getParentFile();
                // Parents are created for each file, so archives with files listed before their
                // folders, or with no folder entries at all, still extract.
                destinationParent.mkdirs();
                FileOutputStream out = new FileOutputStream(destFile);
                BufferedOutputStream dest = new BufferedOutputStream(out,
                        BUFFER);

                while ((read = zis.read(bytesIn, 0, BUFFER)) != -1) {
                    dest.write(bytesIn, 0, read);
                }
                dest.flush();
                dest.close();
                out.close();
            }
        }
        zis.close();
        fis.close();
        return true;
    }

    /**
     * Canonicalizes the destination and rejects any entry that is neither the base folder nor
     * inside it. Under "/data/out", "../x" resolves to "/data/x" and throws a ZipException.
     * Comparing against the base plus a separator stops "/data/outside" from passing as a child of
     * "/data/out".
     */
    private static File newZipEntryFile(String basePath, String entryName) throws IOException {
        File destFile = new File(basePath, entryName);
        String baseDir = new File(basePath, ".").getCanonicalPath();
        String destPath = destFile.getCanonicalPath();
        String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
        if (!destPath.equals(baseDir) && !destPath.startsWith(basePrefix)) {
            throw new ZipException("Entry is outside of the target dir: " + entryName);
        }
        return destFile;
    }

    public static String getValidFilename(String name) {
        // Removes backslash, slash, colon, asterisk, question mark, double quote, angle brackets
        // and pipe; "a/b:c.pdf" becomes "abc.pdf".
        final String regex = "[\\\\/:*?\"<>|]";
        final String replacement = "";
        return name.replaceAll(regex, replacement);
    }

    public static void copyFileToDownloadDir(final Fragment fragment,
                                             final String fileName,
                                             final String mimeType,
                                             final File objectFile,
                                             final DownloadFileDeviceCallback callback) {
        // Runtime permission only exists from Android 6, and from Android 10 the copy goes to the
        // app's own folder, which needs none. If it is missing, the copy is not done here; the
        // caller has to retry after the request result with PERMISSION_STORAGE_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(fragment.getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {

            // Permission missing: ask for it
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both branches issue the same request; only the second catches an exception and
                // reports it as onPermissionDenied.
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST_CODE);
            } else {
                try {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_STORAGE_REQUEST_CODE);
                } catch (Exception e) {
                    callback.onPermissionDenied();
                }
            }
        } else {
            onPermissionCopyFileGranted(fragment, fileName, mimeType, objectFile, callback);
        }
    }

    /**
     * Picks the destination by Android version: the app's external files folder from Android 10,
     * the public Documents folder from 4.4, otherwise public Downloads. After copying, Android 10
     * and later open the copy with ACTION_VIEW. Older versions register it with DownloadManager as
     * a completed, media-scannable download with a notification. The callback receives onSuccess
     * or onError.
     */
    private static void onPermissionCopyFileGranted(Fragment fragment,
                                                    String fileName,
                                                    String mimeType,
                                                    File objectFile,
                                                    DownloadFileDeviceCallback callback) {
        String mFileName = getValidFilename(fileName);
        boolean isError = false;

        File fileInDownload = null;

        File direct;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            direct = fragment.getContext().getExternalFilesDir(null);
            fileInDownload = new File(direct, mFileName);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            } else {
                direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
            fileInDownload = new File(direct, mFileName);
        }

        try {
            direct.mkdirs();
            // createNewFile returns false when the file already exists; copy then overwrites it
            // either way.
            fileInDownload.createNewFile();
            copy(objectFile, fileInDownload);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The copy is opened through the app's file provider, with the type passed in.
                Uri myUri = SharingUtils.INSTANCE.getUriForSharingFile(fragment.getContext(), fileInDownload);
                intent.setDataAndType(myUri, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fragment.startActivity(intent);


            } else {
                DownloadManager downloadManager = (DownloadManager) fragment.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.addCompletedDownload(mFileName, mFileName, true, mimeType,
                        fileInDownload.getAbsolutePath(),
                        fileInDownload.length(), true);
            }

            callback.onSuccess();

        } catch (Exception e) {
            Timber.e(e, "Impossible to copy pdf file to the downloads directory");

            isError = true;
            callback.onError();
        }

        // Runs only when the copy and the follow-up step did not throw; it receives the original
        // file and the cleaned name.
        if (!isError && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileBackgroundUtils.INSTANCE.copyFileToExternalDownloadsFolderAndroid10(fragment.getContext(),
                    mimeType,
                    objectFile,
                    mFileName);
        }
    }

    /**
     * Get the size of a dir.
     *
     * @param dir directory to measure
     * @return the size of the dir in bytes, returns 0 if dir is null or not a dir.
     */
    public static long getFolderSize(File dir) {
        // Each subdirectory adds its own length() plus its recursive contents; a null from
        // listFiles counts as zero.
        if (dir == null) return 0;
        if (!dir.isDirectory()) {
            return 0;
        }

        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    dirSize += file.length();
                } else if (file.isDirectory()) {
                    dirSize += file.length();
                    dirSize += getFolderSize(file);
                }
            }
        }

        return dirSize;
    }

    public static double bytesToMeg(long bytes) {
        // MEGABYTE is a float, so the division keeps fractions: 1572864 bytes gives 1.5.
        return bytes / MEGABYTE;
    }

    /**
     * In this class, onSuccess and onError come from the copy step and onPermissionDenied only
     * from a failing permission request.
     */
    public interface DownloadFileDeviceCallback {
        void onSuccess();

        void onError();

        void onPermissionGranted();

        void onPermissionDenied();
    }

    public interface UnzipFileCallback {
        void onFileUnzippedSuccess(List<String> unzipChildDirectories);

        void onFileUnzippedError();
    }

    /**
     * Callers must match this code in their permission result handling to retry
     * copyFileToDownloadDir.
     */
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 1025;
    /**
     * Declared as a float so that bytesToMeg divides in floating point rather than integer
     * arithmetic.
     */
    private static final float MEGABYTE = 1024L * 1024L;
}
