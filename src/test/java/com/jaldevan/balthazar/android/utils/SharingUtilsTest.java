/*
 * Exercises SharingUtils on the test application. A file created for sharing must be exposed as a
 * content URI through the FileProvider whose authority is the package name plus .fileprovider,
 * under a sharing folder. Deleting old sharing files by prefix must keep files with other names.
 * The plain Application in @Config makes Robolectric use it instead of the app's own Application
 * class.
 */
package com.jaldevan.balthazar.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharingUtilsTest {

    @Test
    public void sharingFileIsServedByTheManifestFileProvider() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File file = SharingUtils.INSTANCE.createSharingFile(context, "sticker_1.png");
        // Bytes are written so that the file exists on disk when its URI is requested.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }

        Uri uri = SharingUtils.INSTANCE.getUriForSharingFile(context, file);

        assertEquals("content", uri.getScheme());
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("sharing/sticker_1.png"));
    }

    @Test
    public void deleteOldSharingFileRemovesOnlyPrefixedFiles() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File old = SharingUtils.INSTANCE.createSharingFile(context, "sticker_old.png");
        File other = SharingUtils.INSTANCE.createSharingFile(context, "results.png");
        // createNewFile returning true shows that createSharingFile did not create the files
        // itself. After these calls, both files exist.
        assertTrue(old.createNewFile());
        assertTrue(other.createNewFile());

        SharingUtils.INSTANCE.deleteOldSharingFile(context, "sticker");

        assertFalse(old.exists());
        assertTrue(other.exists());
    }
}
