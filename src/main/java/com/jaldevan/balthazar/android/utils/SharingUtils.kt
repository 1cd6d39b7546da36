/*
 * Writes PNG images into a "sharing" folder under the app's internal files directory and shares
 * them with other apps. An image is either rendered from a view or decoded from a drawable
 * resource. Callers name the files, and deleteOldSharingFile removes old ones by name prefix. A
 * file is exposed through FileProvider, with an authority built from the package name, before
 * sharePNGFileIntent sends it in an ACTION_SEND chooser.
 */
package com.jaldevan.balthazar.android.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object SharingUtils {


    private const val SHARING_DIRECTORY = "sharing"
    private const val FILE_PROVIDER_NAME = ".fileprovider"

    fun getUriForSharingFile(context: Context, file: File): Uri? {
        // The authority is the application package name plus ".fileprovider", so "a.b" gives
        // "a.b.fileprovider". FileProvider throws IllegalArgumentException when the file lies
        // outside the paths configured for that authority.
        return FileProvider.getUriForFile(context.applicationContext, context.applicationContext.packageName + FILE_PROVIDER_NAME, file)
    }

    fun createSharingFile(context: Context, fileName: String): File {
        // Only builds the path; the directory is created here if absent, while the file itself is
        // written later by a FileOutputStream.
        return File(getSharingFilesDir(context), fileName)
    }

    fun getSharingFilesDir(context: Context): File {
        return getFileDir(context, SHARING_DIRECTORY)
    }

    @Throws(IOException::class)
    fun convertViewToPNGFile(context: Context, view: View, fileName: String): File {
        //set the bitmap size to the view size
        val bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
        //draw the view into the bitmap
        val canvas = Canvas(bitmap)
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        view.draw(canvas)
        //create te file
        val sharingFile = createSharingFile(context, fileName)
        // Overwrites any existing file of the same name.
        val outputStream = FileOutputStream(sharingFile)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
        return sharingFile
    }

    fun deleteOldSharingFile(context: Context, filePrefix: String) {
        val sharingFilesDir: File = getSharingFilesDir(context)
        // listFiles gives null when the directory can't be listed, and then nothing is deleted.
        val sharingFiles = sharingFilesDir.listFiles() ?: return
        for (file in sharingFiles) {
            // Matches by prefix, so "badge" removes both "badge_1.png" and "badge2.png".
            if (file.name.startsWith(filePrefix)) {
                file.delete()
            }
        }
    }

    @Throws(IOException::class)
    fun convertDrawableToPNGFile(context: Context, drawableRes: Int, fileName: String): File {
        val bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes)
        //create te file
        val sharingFile = createSharingFile(context, fileName)
        val outputStream = FileOutputStream(sharingFile)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
        return sharingFile
    }

    private fun getFileDir(context: Context, directory: String): File {
        val file = File(context.applicationContext.filesDir, directory)
        if (!file.exists()) {
            file.mkdir()
        }
        return file
    }

    fun sharePNGFileIntent(context: Context, file: File, titleChooserDialog: String) {
        val pngUri = getUriForSharingFile(context, file)
        val shareIntent = Intent(Intent.ACTION_SEND)
        // Needed to start the chooser from a context that is not an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        shareIntent.putExtra(Intent.EXTRA_STREAM, pngUri)
        // Lets the receiving app read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.setType("image/png")
        context.startActivity(Intent.createChooser(shareIntent, titleChooserDialog))
    }
}
