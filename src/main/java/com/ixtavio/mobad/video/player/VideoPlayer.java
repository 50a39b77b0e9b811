/*
 * Adapts the MediaPlayer-based base player to a VideoPlayerCallback. A private Forwarder receives
 * the base player's events and passes start, completion and error on to the callback; all other
 * events are ignored. If no callback is set, the events are dropped.
 */
package com.ixtavio.mobad.video.player;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.media.player.PlayerListener;
import com.ixtavio.mobad.splash.view.callback.VideoPlayerCallback;

/**
 * The player a splash or template plays its video with: the MediaPlayer-based player, reporting
 * to a VideoPlayerCallback.
 */
public class VideoPlayer extends com.ixtavio.mobad.media.player.VideoPlayer {

    private VideoPlayerCallback callback;
    /** 3: play the cached file (the splash's mode). */
    private int playMode;

    public VideoPlayer(Context context) {
        // The Forwarder has to exist before super runs, because the base constructor takes it, so
        // it is created here and linked back afterwards.
        this(context, new Forwarder());
    }

    private VideoPlayer(Context context, Forwarder forwarder) {
        super(context, forwarder);
        // Links the forwarder to this player only after super returns, since this cannot be
        // referenced before the super call.
        forwarder.player = this;
    }

    public void setCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    public View getView() {
        return getVideoView();
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void play() {
        start();
    }

    /**
     * A static nested class with its own back-reference, because an inner-class instance could not
     * be created in the arguments of the constructor chain.
     */
    private static final class Forwarder implements PlayerListener {
        private VideoPlayer player;

        @Override
        public void onPrepared() {
        }

        @Override
        public void onStarted() {
            if (player.callback != null) {
                player.callback.onVideoStarted();
            }
        }

        @Override
        public void onCompletion() {
            if (player.callback != null) {
                player.callback.onVideoComplete();
            }
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onError(int code, String message) {
            if (player.callback != null) {
                player.callback.onVideoError(code, message);
            }
        }
    }
}
