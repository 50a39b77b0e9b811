/*
 * Callback for video ad events: start, error, play progress and free-text messages.
 */
package com.ixtavio.mobad.video.player.listener;

public interface VideoEventListener {
    void onStart();

    void onError(int code, String message);

    /** Play position in milliseconds. */
    void onProgress(long position);

    void onMessage(String message);
}
