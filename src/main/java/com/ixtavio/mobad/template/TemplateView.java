package com.ixtavio.mobad.template;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.cmn.widget.click.PositionClickListener;
import com.ixtavio.mobad.material.MaterialLoader;
import com.ixtavio.mobad.template.interactive.AdStyle;
import com.ixtavio.mobad.video.player.VideoPlayer;

/**
 * The one view all template types are drawn with: the video of a video template (or a plain
 * backdrop), telling its listener when it is shown and clicked. It has no position id to ask the
 * material loader with, so it does not use it.
 */
public class TemplateView extends FrameLayout implements ISplashView {

    private final int type;
    private final VideoPlayer player;
    private final AdStyle style;
    private SplashAdListener listener;

    public TemplateView(Context context, int type, VideoPlayer player, MaterialLoader loader, AdStyle style) {
        super(context);
        this.type = type;
        this.player = player;
        this.style = style == null ? AdStyle.NONE : style;
        setBackgroundColor(Color.BLACK);
        if (player != null) {
            addView(player.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setOnClickListener(new PositionClickListener() {
            @Override
            public void onViewClicked(View view, int[] location) {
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
        if (listener != null) {
            listener.onAdShown();
        }
    }
}
