/*
 * Hands out a PlayerProvider whose createPlayer builds a new VideoPlayer on each call, so every
 * caller of createPlayer gets its own player, whatever playerType was given.
 */
package com.ixtavio.mobad.video.factory;

import android.content.Context;

import com.ixtavio.mobad.template.player.PlayerProvider;
import com.ixtavio.mobad.video.player.VideoPlayer;

public final class VideoPlayerFactory {

    private VideoPlayerFactory() {
    }

    /** Every player type plays with the platform MediaPlayer. */
    public static PlayerProvider getProvider(int playerType) {
        return new PlayerProvider() {
            @Override
            public VideoPlayer createPlayer(Context context) {
                return new VideoPlayer(context);
            }
        };
    }
}
