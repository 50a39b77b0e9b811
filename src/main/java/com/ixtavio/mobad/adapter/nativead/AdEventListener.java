package com.ixtavio.mobad.adapter.nativead;

/** Events of a native ad's media view. */
public interface AdEventListener {
    void onError(int code, String message);

    void onVideoStart();

    void onVideoComplete();
}
