/*
 * Serves material requests as one process-wide instance. load() fails through the callback on the
 * caller's thread when no server was set. Otherwise it builds the query and fetches the image on a
 * pool thread, and BitmapLoader decodes it and scales it to the requested size, so onLoaded or
 * onFailed then runs on that pool thread.
 */
package com.ixtavio.mobad.manager;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.mobad.cmn.util.image.BitmapLoader;
import com.ixtavio.mobad.material.MaterialLoader;

/**
 * Fetches template material from the material server: GET {server}?posId=&appVersion=&w=&h=
 * answers with the image. The server comes from setServerUrl.
 */
public class MaterialLoadManager {

    private static final MaterialLoadManager INSTANCE = new MaterialLoadManager();
    private volatile String serverUrl;

    public static MaterialLoadManager getInstance() {
        return INSTANCE;
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public void load(final String posId, final String appVersion, final int width, final int height,
                     final MaterialLoader.Callback callback) {
        // The volatile field is read once into a local, so a setServerUrl call between the null
        // check and the pool task cannot change which server is used.
        final String server = serverUrl;
        if (server == null) {
            callback.onFailed("no material server");
            return;
        }
        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                // Uri.Builder encodes each value: posId "p1", appVersion "3" and 640 by 360 give
                // the server url followed by "?posId=p1&appVersion=3&w=640&h=360".
                String url = Uri.parse(server).buildUpon().appendQueryParameter("posId", posId)
                        .appendQueryParameter("appVersion", appVersion)
                        .appendQueryParameter("w", String.valueOf(width))
                        .appendQueryParameter("h", String.valueOf(height)).build().toString();
                Bitmap bitmap = BitmapLoader.loadBitmap(url, width, height);
                if (bitmap != null) {
                    callback.onLoaded(bitmap);
                } else {
                    callback.onFailed("no material for " + posId);
                }
            }
        });
    }
}
