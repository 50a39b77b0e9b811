package com.ixtavio.mobad.service.player;

import android.content.Context;

import com.ixtavio.mobad.splash.view.callback.VideoPlayerCallback;
import com.ixtavio.mobad.video.player.VideoPlayer;

public final class VideoPlayerFactory {

    private VideoPlayerFactory() {
    }

    /** A player for the splash of posId; the callback may be null and set later. */
    public static VideoPlayer create(Context context, String posId, VideoPlayerCallback callback) {
        VideoPlayer player = new VideoPlayer(context);
        player.setCallback(callback);
        return player;
    }
}
