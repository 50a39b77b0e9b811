package com.ixtavio.mobad.adapter.callback;

import com.ixtavio.mobad.ad.AdListener;

/** What a video ad tells the app: the ad events, and that the video was watched to the end. */
public interface AdCallback extends AdListener {
    void onVideoComplete();
}
