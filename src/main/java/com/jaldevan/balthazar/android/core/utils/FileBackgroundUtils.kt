/*
 * Deletes files and folders on background IO coroutines and copies a file into the shared
 * Downloads collection. Each public delete method launches a job on Dispatchers.IO and returns at
 * once, so callers cannot wait for it to finish; exceptions are caught and logged with Timber
 * instead of thrown. Whole-folder removal goes through doDeleteFileAndContent, which recurses into
 * subdirectories, while the name-filtered paths hand directories to deleteFile, which starts
 * another job. The copy method runs on the calling thread.
 */
package com.jaldevan.balthazar.android.core.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import kotlin.coroutines.CoroutineContext
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

object FileBackgroundUtils: CoroutineScope 
{
    // The getter returns Dispatchers.IO with no Job, so every launch from this object runs on the
    // IO pool and nothing here can cancel it.
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    fun deleteAllButFile(dir: File, fileToKeep: File?) {
        launch {
            // A null fileToKeep becomes an empty keep list, so dir and all its contents are
            // deleted, dir included.
            doDeleteFileAndContent(dir, if (fileToKeep == null) emptyList() else mutableListOf(fileToKeep))
        }
    }

    fun deleteAllButFiles(dir: File, filesToKeep: List<File>) {
        launch {
            doDeleteFileAndContent(dir, filesToKeep)
        }
    }

    fun deleteAllButFileNames(dir: File, filesNameToKeep: List<String?>) {
        launch {
            doDeleteFilesByName(dir, filesNameToKeep)
        }
    }

    private fun doDeleteFilesByName(folder: File, filesToKeepNames: List<String?>) {
        try {
            var numbersOfDeletedFiles = 0
            folder.listFiles()?.let { files ->
                for (file in files) {
                    // Only immediate children are matched, by bare name: keeping "a.txt" spares
                    // dir/a.txt but not dir/sub/a.txt. Null entries never match, since a listed
                    // file always has a name.
                    if (!filesToKeepNames.contains(file.name)) {
                        // Directories are deleted in a separately launched job, so they may still
                        // exist when the count is logged, although they are counted here.
                        if (file.isDirectory) deleteFile(file)
                        else file.delete()
                        numbersOfDeletedFiles++
                    }
                }
            }
            if (numbersOfDeletedFiles > 0) {
                Timber.i("Deleted $numbersOfDeletedFiles files from folder ${folder.name}")
            }
        }
        catch (e: Exception) {
            Timber.e("Error deleting folder")
        }

    }

    fun deleteFile(file: File) {
        launch {
            doDeleteFileAndContent(file, emptyList())
        }
    }

    // Recursive delete: each child directory is emptied and deleted within this same call, so
    // subdirectories are gone before the folder.delete() below runs.
    private fun doDeleteFileAndContent(folder: File, filesToKeep: List<File>) {
        try {
            // listFiles returns null when folder is not a readable directory; then only
            // folder.delete() runs, which removes a plain file.
            folder.listFiles()?.let { files ->
                for (file in files) {
                    // Files are kept by name, subdirectories are deleted recursively in this call
                    if (!(filesToKeep.isNotEmpty() && filesToKeep.map { it.name }.contains(file.name))) {
                        if (file.isDirectory) doDeleteFileAndContent(file, emptyList())
                        else file.delete()
                    }
                }
            }

            // If any child was kept, the folder is not empty, so delete() returns false and the
            // folder stays.
            folder.delete()
        }
        catch (e: Exception) {
            Timber.e("Error deleting folder")
        }
    }

    fun deleteFilesInDir(fileNames: List<String>, dir: File) {
        launch {
            try {
                dir.listFiles()?.let { files ->
                    for (file in files) {
                        // Unlike doDeleteFilesByName, the listed names are the ones deleted, and
                        // dir itself always stays.
                        if (fileNames.contains(file.name)) {
                            if (file.isDirectory) deleteFile(file)
                            else file.delete()
                        }
                    }
                }
            }
            catch (e: Exception) {
                Timber.e("Error deleting files in folder")
            }
        }
    }

    fun copyFileToExternalDownloadsFolderAndroid10(context: Context, mimeType: String, file: File, filePublicName: String) {
        try {
            // Below Android 10 the method does nothing and logs nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filePublicName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }

                // A null uri from insert makes the !! below throw, which the catch block logs.
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                val outputStream = resolver.openOutputStream(uri!!)
                val inputStream = FileInputStream(file)
                inputStream.copyTo(outputStream!!, bufferSize = 1024)
                outputStream.flush()
                outputStream.close()
                inputStream.close()
            }
        }
        catch (e: Exception) {
            Timber.e("Error deleting files in folder")
        }
    }
}
