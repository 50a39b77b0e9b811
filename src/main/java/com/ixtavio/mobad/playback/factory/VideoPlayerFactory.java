package com.ixtavio.mobad.playback.factory;

import android.content.Context;

import com.ixtavio.mobad.media.player.PlayerListener;
import com.ixtavio.mobad.media.player.VideoPlayer;

public final class VideoPlayerFactory {

    private VideoPlayerFactory() {
    }

    /** A MediaPlayer-based player; skipSec is left to the presenter, which owns the skip rule. */
    public static VideoPlayer create(Context context, int skipSec, PlayerListener listener) {
        return new VideoPlayer(context, listener);
    }
}
