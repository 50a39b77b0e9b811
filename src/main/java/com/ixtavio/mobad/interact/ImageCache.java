/*
 * Loads ad images for views, first from a small in-memory cache keyed by URL, then from a file in
 * the cache directory decoded on a pool thread. When the file is missing, the caller is told about
 * the failure at once and a background download of that single image is scheduled through a
 * TaskRunner. The next loadImage call for that URL can then find the file. The pending download is
 * held in one shared field, and the loader is created on first use by loadImage.
 */
package com.ixtavio.mobad.interact;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.ixtavio.cmn.an.io.image.BitmapTool;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.cmn.task.TaskRunner;
import com.ixtavio.mobad.model.entity.ImageModel;
import com.ixtavio.mobad.model.provider.ModelProvider;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Handler class for resource images
 */
public class ImageCache {
    private static volatile ImageCache instance;
    /**
     * LruCache counts entries here, so at most 5 URLs are held. Soft references let the collector
     * reclaim bitmaps, so a hit can return null and fall through to the file path.
     */
    private LruCache<String, SoftReference<Bitmap>> bitmapCache = new LruCache<>(5);
    /**
     * Reads pendingItem when it runs, not when it is scheduled. With nothing pending it succeeds
     * immediately; otherwise it downloads that one model on the pool and reports success or
     * failure from there.
     */
    private TaskRunner supplementLoader = new TaskRunner(new TaskRunner.Executor() {
        @Override
        public void execute(TaskRunner.Callback callback) {
            final ImageModel model = pendingItem;
            if (model == null) {
                callback.onSuccess();
                return;
            }

            ThreadPoolTool.execute(new Runnable() {
                @Override
                public void run() {
                    LogTool.info("", "supple load img");
                    Set<ImageModel> items = new HashSet<>();
                    items.add(model);
                    boolean loaded = loadSupplement(items);
                    if (loaded) {
                        callback.onSuccess();
                    } else {
                        callback.onFail();
                    }
                }
            });
        }
    });
    private volatile ModelProvider loader;
    /**
     * A single slot: each cache miss overwrites it, so only the most recent missing image is
     * queued when the runner executes.
     */
    private ImageModel pendingItem;

    private ImageCache() {
    }

    public static final ImageCache getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ImageCache.class) {
            if (instance == null) {
                instance = new ImageCache();
            }
        }
        return instance;
    }

    /**
     * Initial loader
     */
    private void initLoader(Context context) {
        // An unsynchronized check-then-set; it is called only from loadImage before any file work.
        if (loader != null) {
            return;
        }

        loader = new ModelProvider(context);
    }

    /**
     * Saves to the same cache path that loadImage checks, so a completed download is found on a
     * later call.
     */
    private void prepareSupplement(final Context context, String url, String key) {
        ImageModel imageModel = new ImageModel();
        imageModel.setUrl(url);
        imageModel.setKey(key);
        String filePath = FilePathTool.getCacheFilePath(context, url);
        imageModel.setSavePath(filePath);
        pendingItem = imageModel;
        supplementLoader.start();
    }

    /**
     * Any exception, including a null loader when loadImage has never run, is turned into false.
     */
    public boolean loadSupplement(Set<ImageModel> items) {
        try {
            return loader.loadImages(items);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Load image
     *
     * @param url      image url
     * @param key      image key
     * @param callback callback
     */
    public void loadImage(final Context context, final View view, final String url, final String key, final ImageCallback callback) {
        // A hit calls onLoaded synchronously on the caller's thread. Every other outcome is
        // reported from a pool thread.
        SoftReference<Bitmap> cachedRef = bitmapCache.get(url);
        if (cachedRef != null) {
            final Bitmap bitmap = cachedRef.get();
            if (bitmap != null) {
                LogTool.info("", "use catch img");
                callback.onLoaded(url, bitmap);
                return;
            }
        }
        initLoader(context);
        final String filePath = FilePathTool.getCacheFilePath(context, url);

        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing file means failure for this call. The download only helps later
                    // requests.
                    if (!new File(filePath).exists()) {
                        prepareSupplement(context, url, key);
                        LogTool.info("", "do not get the hover");
                        callback.onFailed();
                        return;
                    }

                    // Decoded to the view's size at that moment. The cached bitmap is then reused
                    // for any view that asks for the same URL, whatever its size.
                    Bitmap bitmap = BitmapTool.decode(filePath, view.getWidth(), view.getHeight());
                    if (bitmap != null) {
                        bitmapCache.put(url, new SoftReference<>(bitmap));
                        callback.onLoaded(url, bitmap);

                    } else {
                        callback.onFailed();
                    }
                } catch (Exception e) {
                    LogTool.info("", "load content img fail", e);
                    callback.onFailed();
                }

            }
        });
    }

    public interface ImageCallback {
        void onLoaded(String url, Bitmap bitmap);

        void onFailed();
    }
}
