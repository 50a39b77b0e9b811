/*
 * loadImages downloads every image in the set even after one has failed, and returns the AND of
 * all the results. Each download is written to a ".part" file next to its target and renamed into
 * place only after the whole body has been copied, so the target path only ever holds a finished
 * file.
 */
package com.ixtavio.mobad.model.provider;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.mobad.model.entity.ImageModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

/** Downloads ad resources to where the SDK reads them. Blocking: call it off the main thread. */
public class ModelProvider {

    /**
     * The context is neither stored nor used.
     */
    public ModelProvider(Context context) {
    }

    /** Fetches each image to its save path; true only when every one arrived. */
    public boolean loadImages(Set<ImageModel> images) {
        boolean all = true;
        for (ImageModel image : images) {
            // Unlike &&, the operator &= does not short-circuit, so download runs for every image;
            // an empty set returns true.
            all &= download(image.getUrl(), new File(image.getSavePath()));
        }
        return all;
    }

    private static boolean download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, redirects included, counts as a failure and nothing is
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return part.renameTo(target);
        } catch (Exception e) {
            LogTool.warn("ModelProvider", "download " + url, e);
            part.delete();
            return false;
        }
    }
}
