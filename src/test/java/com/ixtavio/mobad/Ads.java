/*
 * Provides fixtures for the ad tests: a main-looper clock step, a fake cached download, a minimal
 * ad record, a view search and a listener that logs its calls. `download` writes a small PNG to
 * the cache path that the file tool derives from a URL, so views that look up that URL find a
 * local file. `ad` builds a record whose image and video entries both point at that same URL.
 */
package com.ixtavio.mobad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.entity.helper.AdHelperData;
import com.ixtavio.mobad.template.ISplashView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Ad data and view helpers shared by the mobad tests. */
final class Ads {
    static final String URL = "http://127.0.0.1/material/a.png";

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, which drives countdowns
        // and anything posted to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String download(Context context, String url) throws Exception {
        File file = new File(FilePathTool.getCacheFilePath(context, url));
        // The cache path may sit in a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static AdHelperData ad(String sceneId, int creativeType) {
        AdHelperData data = new AdHelperData();
        data.adItemData = new AdItemData();
        data.adItemData.posId = "pos";
        data.adItemData.adId = "ad";
        data.adItemData.countdown = 3000L;
        data.adItemData.videoPlayMode = 1;
        data.materialData = new MaterialData();
        data.materialData.sceneId = sceneId;
        data.materialData.creativeType = creativeType;
        data.materialData.title = "title";
        data.materialData.videoDuration = 3000L;
        data.materialData.imageFiles = Collections.singletonList(new MaterialFileData(URL, "image"));
        data.videoFile = new MaterialFileData(URL, "video");
        // The material list holds the same material object, so later edits made through
        // materialData also show through materialList.
        data.adItemData.materialList = Collections.singletonList(data.materialData);
        return data;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records each listener call as a word. */
    static final class Calls implements ISplashView.SplashAdListener {
        final List<String> calls = new ArrayList<>();

        public void onCountdown(long elapsed, long total) {
            // Only the elapsed time is logged, not the total.
            calls.add("countdown " + elapsed);
        }

        public void onAdShown() {
            calls.add("shown");
        }

        public void onTimeOut(long elapsed, long total) {
            calls.add("timeout");
        }

        public void onSkipClicked(View view, int[] location) {
            calls.add("skip");
        }

        public void onVideoClicked(View view, int[] location) {
            calls.add("video");
        }

        public void onBottomButtonClicked(View view, int[] location) {
            calls.add("button");
        }

        public void onNonClickButtonClicked(View view, int[] location) {
            calls.add("nonclick");
        }
    }

    private Ads() {
    }
}
