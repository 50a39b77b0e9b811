/*
 * Player events for the splash: start, failure with a code and message, and end.
 */
package com.ixtavio.mobad.splash.view.callback;

public interface VideoPlayerCallback {
    void onVideoStarted();

    void onVideoError(int errCode, String errMsg);

    void onVideoComplete();
}
