package com.ixtavio.mobad.cmn.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtavio.cmn.an.log.LogTool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * Reads an image from an http(s) or file url, or a plain file path, scaled to width x height.
     * Null when it can't be read or decoded.
     */
    public static Bitmap loadBitmap(String url, int width, int height) {
        try (InputStream in = url.contains("://") ? new URL(url).openStream()
                : new FileInputStream(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            LogTool.warn("BitmapLoader", "loadBitmap " + url, e);
            return null;
        }
    }
}
