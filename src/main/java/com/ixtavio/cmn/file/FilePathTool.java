package com.ixtavio.cmn.file;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Where downloaded material is kept: one file per url under the app's cache directory, named by
 * the url's MD5.
 */
public final class FilePathTool {

    private FilePathTool() {
    }

    public static String getCacheFilePath(Context context, String url) {
        return new File(new File(context.getCacheDir(), "material"), md5(String.valueOf(url))).getPath();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
