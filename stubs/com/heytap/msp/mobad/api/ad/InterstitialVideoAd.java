// Stand-in for the ad network SDK's InterstitialVideoAd (an ad service, not served; not rebuilt): shows at once; the
// host plays the viewer's part through completePlay, click and close.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd extends StandInAd {
    private final IInterstitialVideoAdListener listener;

    public InterstitialVideoAd(Context context, String posId, IInterstitialVideoAdListener listener) {
        super(context, posId);
        this.listener = listener;
    }

    public void loadAd() {
        String reason = noFill();
        if (reason == null) listener.onAdReady();
        else listener.onAdFailed(-1, reason);
    }

    public void showAd() {
        listener.onAdShow();
    }

    public void completePlay() {
        listener.onVideoPlayComplete();
    }

    @Override
    public void click() {
        listener.onAdClick();
    }

    @Override
    public void close() {
        listener.onAdClose();
    }
}
