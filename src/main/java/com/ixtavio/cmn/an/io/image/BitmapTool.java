package com.ixtavio.cmn.an.io.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapTool {

    private BitmapTool() {
    }

    /**
     * Decodes the file, sampled down by powers of two while it stays at least width x height; a
     * size of 0 keeps the full image. Null when the file can't be decoded.
     */
    public static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
