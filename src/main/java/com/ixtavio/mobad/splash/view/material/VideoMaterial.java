package com.ixtavio.mobad.splash.view.material;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.cmn.biz.ui.ClickType;

/** The player's view, hidden until the video starts. */
public class VideoMaterial extends MaterialView {

    public VideoMaterial(Context context, View playerView) {
        super(frame(context, playerView), ClickType.Video);
    }

    /**
     * Wrapping the player view lets the frame's visibility change without touching the player's
     * view; a null player view leaves an empty frame.
     */
    private static View frame(Context context, View playerView) {
        FrameLayout frame = new FrameLayout(context);
        if (playerView != null) {
            frame.addView(playerView);
        }
        // INVISIBLE rather than GONE keeps the frame's place in the layout while it is hidden.
        frame.setVisibility(View.INVISIBLE);
        return frame;
    }

    /**
     * Only reveals the frame; the player is not started here.
     */
    public void startPlayback() {
        getView().setVisibility(View.VISIBLE);
    }
}
