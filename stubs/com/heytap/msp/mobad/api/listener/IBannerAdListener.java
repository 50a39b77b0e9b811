// Stand-in for the ad network SDK's IBannerAdListener (an ad service, not served).
package com.heytap.msp.mobad.api.listener;

public interface IBannerAdListener {
    void onAdShow();

    @Deprecated
    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick();

    void onAdReady();

    void onAdClose();
}
