/*
 * Pairs one MediaPlayer with one TextureView, both made in the constructor. The caller shows
 * getVideoView(), calls setDataSource and then start(). The surface listener gives the player a
 * Surface once the texture exists, and the prepared listener starts playback itself and reports
 * onPrepared and then onStarted. The flags prepared and released gate the queries and controls:
 * position and duration read 0 until preparation, and pause, resume, setVolume and surface
 * attachment do nothing after release().
 */
package com.ixtavio.mobad.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ixtavio.cmn.an.log.LogTool;

/**
 * Plays one video with the platform MediaPlayer onto a TextureView. start() prepares the source
 * and plays it once prepared; events go to the PlayerListener on the main thread.
 */
public class VideoPlayer {

    private static final String TAG = "VideoPlayer";
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final TextureView videoView;
    private final PlayerListener listener;
    /**
     * Set only in the prepared callback; until then pause and resume are ignored, and the two
     * getters answer 0 without calling MediaPlayer.
     */
    private boolean prepared;
    /**
     * Once set it is never cleared, so a released player stays inert for the rest of its life.
     */
    private boolean released;

    public VideoPlayer(Context context, PlayerListener playerListener) {
        listener = playerListener;
        videoView = new TextureView(context);
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture can become available after release(), and a released MediaPlayer
                // must not be handed a surface.
                if (!released) {
                    mediaPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepared is set before the listener hears onPrepared, so a listener that reads
                // getDuration there gets the real length and not 0.
                prepared = true;
                listener.onPrepared();
                mp.start();
                listener.onStarted();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingEnd();
                }
                // Returning false leaves the info marked as not handled; only the two buffering
                // codes are forwarded.
                return false;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError(what, "extra " + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener for it.
                return true;
            }
        });
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0L;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            LogTool.warn(TAG, "setDataSource " + path, e);
            // A source that cannot be set is reported as MEDIA_ERROR_UNKNOWN with the exception's
            // message, and prepared stays false.
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
        }
    }

    public void start() {
        try {
            // prepareAsync returns at once, and playback begins in the prepared callback. It
            // throws when the player is in the wrong state, for example with no data source, and
            // that is reported through onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogTool.warn(TAG, "start", e);
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
        }
    }

    public void pause() {
        if (prepared && !released && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            listener.onPaused();
        }
    }

    public void resume() {
        if (prepared && !released && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            listener.onResumed();
        }
    }

    public void setVolume(float volume) {
        if (!released) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public View getVideoView() {
        return videoView;
    }

    /**
     * Together with the flag, synchronized makes a second or concurrent release() a no-op instead
     * of releasing the MediaPlayer twice.
     */
    public synchronized void release() {
        if (!released) {
            released = true;
            mediaPlayer.release();
        }
    }
}
