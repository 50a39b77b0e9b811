package com.ixtavio.mobad.media.player;

public interface PlayerListener {
    void onPrepared();

    void onStarted();

    void onCompletion();

    void onResumed();

    void onPaused();

    void onBufferingStart();

    void onBufferingEnd();

    /** code is MediaPlayer's error "what", or MEDIA_ERROR_UNKNOWN when the source could not be opened. */
    void onError(int code, String message);
}
