/*
 * Shows a clickable image pendant: a FrameLayout container holding a full-size ImageView. Touch
 * positions are captured into a shared array and passed to the click listener. loadImage decodes
 * the bitmap on the thread pool and posts the result to the main thread, while the volatile
 * destroyed flag lets destroy stop loads that have not yet started decoding.
 */
package com.ixtavio.mobad.pendant;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.cmn.ui.widget.touch.LocationTouchListener;
import com.ixtavio.mobad.cmn.util.image.BitmapLoader;
import com.ixtavio.mobad.service.MainThreadExecutor;

/**
 * 挂件 view
 *
 **/

public class PendantView {
    
    /**
     * Written by LocationTouchListener when the container is touched, and passed to onPendantClick
     * as the same array object, so its contents are those of the latest touch.
     */
    private int[] location = new int[4];
    public interface PendantClickListener {
        /**
         * 点击回调
         * @param view 挂件view
         * @param location 触摸位置
         */
        public void onPendantClick(View view, int[] location);
    }


    private FrameLayout container;
    private ImageView imageView;
    private PendantClickListener clickListener;
    /**
     * Written by destroy on the caller's thread and read by the pool task, hence volatile.
     */
    private volatile boolean destroyed =  false;

    /**
     * Sizes of zero or below fall back to 75, so ImageSpec(url, 0, 120) gives 75 by 120.
     */
    public static class ImageSpec {
        public final String url;
        public final int width;
        public final int height;

        /**
         * @param url       图片地址
         * @param width 图片宽度，不大于0时取75
         * @param height 图片高度，不大于0时取75
         */
        public ImageSpec(String url, int width, int height) {
            this.url = url;

            if (width <= 0) {
                this.width = 75;
            } else {
                this.width = width;
            }

            if (height <= 0) {
                this.height = 75;
            } else {
                this.height = height;
            }
        }
    }

    public PendantView(final Context context,  PendantClickListener listener) {
        this.clickListener = listener;
        container =  new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams imageParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(imageView, imageParams);
        // The touch listener writes into location, and the click handler below reads it.
        container.setOnTouchListener(new LocationTouchListener(location));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!= null) {
                    clickListener.onPendantClick(container, location);
                }
            }
        });
        container.setClickable(true);
        container.setVisibility(View.VISIBLE);
    }

    public View getView() {
        return container;
    }

    /**
     * 加载图片
     * @param spec 图片参数
     */
    public void loadImage(final ImageSpec spec) {
        // A destroyed view or a null or empty url logs and returns without scheduling any work.
        if (destroyed || TextUtils.isEmpty(spec.url)) {
            LogTool.debug("Pendant", "hasDestroy or empty img");
            return;
        }

        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy may run between scheduling and the task starting;
                // once decoding has begun, the flag is not checked again.
                if(destroyed) {
                    return;
                }
                final Bitmap bitmap = BitmapLoader.loadBitmap(spec.url, spec.width, spec.height);
                // A null bitmap leaves the image view unchanged.
                if (bitmap != null) {
                    // Views may only be changed on the main thread.
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * 释放资源，不再使用时调用
     */
    public void destroy() {
        // After this, clicks reach no listener and the image view is detached from the container;
        // getView still returns the now empty container.
        destroyed = true;
        clickListener = null;
        container.removeAllViews();
    }
}
