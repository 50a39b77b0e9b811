/*
 * Construction stacks the views: black background, then the material image, then the player view
 * on top when there is a player. onLayout asks the loader for the image once, and the bitmap is
 * set on the main thread. A click on the view itself goes to the listener as a video click when a
 * player was given, and as a non-click-button click otherwise. Each attach to a window reports the
 * ad as shown.
 */
package com.ixtavio.mobad.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavio.cmn.an.sys.app.AppTool;
import com.ixtavio.cmn.widget.click.PositionClickListener;
import com.ixtavio.mobad.material.MaterialLoader;
import com.ixtavio.mobad.service.MainThreadExecutor;
import com.ixtavio.mobad.template.interactive.AdStyle;
import com.ixtavio.mobad.video.player.VideoPlayer;

/**
 * The one view all template types are drawn with: the material image of its position (asked of
 * the loader once laid out) under the video of a video template, on a plain backdrop, telling its
 * listener when it is shown and clicked.
 */
public class TemplateView extends FrameLayout implements ISplashView {

    private final int type;
    private final VideoPlayer player;
    private final AdStyle style;
    private final MaterialLoader loader;
    private final ImageView material;
    private SplashAdListener listener;
    private String posId;
    /**
     * Set before the loader is asked, so later layouts, even at a new size, never ask again, and
     * the image keeps the first size requested.
     */
    private boolean materialAsked;

    public TemplateView(Context context, int type, VideoPlayer player, MaterialLoader loader, AdStyle style) {
        super(context);
        this.type = type;
        this.player = player;
        // A null style becomes AdStyle.NONE, so getStyle never returns null.
        this.style = style == null ? AdStyle.NONE : style;
        this.loader = loader;
        setBackgroundColor(Color.BLACK);
        material = new ImageView(context);
        material.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(material, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (player != null) {
            // Added after the image so the player's view draws over it.
            addView(player.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setOnClickListener(new PositionClickListener() {
            @Override
            public void onViewClicked(View view, int[] location) {
                // Clicks before setListener are dropped.
                if (listener == null) {
                    return;
                }
                if (TemplateView.this.player != null) {
                    listener.onVideoClicked(view, location);
                } else {
                    listener.onNonClickButtonClicked(view, location);
                }
            }
        });
    }

    public int getType() {
        return type;
    }

    public AdStyle getStyle() {
        return style;
    }

    /** The position whose material the loader is asked for. */
    public void setPosId(String posId) {
        this.posId = posId;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits until posId is set and the view has a real size, since the loader is given the
        // width and height; a 0×0 layout returns, and a later layout tries again.
        if (materialAsked || loader == null || posId == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        materialAsked = true;
        // The app's version name goes along with the position and size.
        loader.load(posId, AppTool.getVersionName(getContext(), getContext().getPackageName()), getWidth(), getHeight(),
                new MaterialLoader.Callback() {
                    @Override
                    public void onLoaded(final Bitmap bitmap) {
                        // Posting to the main thread keeps the ImageView touched only there,
                        // whatever thread the loader calls back on.
                        MainThreadExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                material.setImageBitmap(bitmap);
                            }
                        });
                    }

                    // A failed load leaves the image empty over the black background and is not
                    // retried, since materialAsked stays true.
                    @Override
                    public void onFailed(String reason) {
                    }
                });
    }

    @Override
    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on every attach, so detaching and reattaching reports the ad again, while a
        // listener set after attach misses it.
        if (listener != null) {
            listener.onAdShown();
        }
    }
}
