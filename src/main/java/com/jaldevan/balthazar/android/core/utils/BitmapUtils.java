package com.jaldevan.balthazar.android.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files no bigger than needed, to spare memory on small icons.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the file, halving its size while it stays at least width x height. Null when the
     * file is missing or not an image.
     */
    public static Bitmap readBitmapFromFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Powers of two only. For example, a 1000x800 file asked at 200x200 gives 4, which decodes
        // to 250x200. A width or height of 0 or less keeps full size.
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
