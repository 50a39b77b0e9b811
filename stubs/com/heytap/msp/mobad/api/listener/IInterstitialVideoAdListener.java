// Stand-in for the ad network SDK's IInterstitialVideoAdListener (an ad service, not served).
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onVideoPlayComplete();

    void onAdReady();

    void onAdClose();

    void onAdClick();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdShow();
}
