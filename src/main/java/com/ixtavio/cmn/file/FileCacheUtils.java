/*
 * Gives the cache file path for a url by delegating to FilePathTool.
 */
package com.ixtavio.cmn.file;

import android.content.Context;

public final class FileCacheUtils {

    private FileCacheUtils() {
    }

    public static String getCachePath(Context context, String url) {
        return FilePathTool.getCacheFilePath(context, url);
    }
}
