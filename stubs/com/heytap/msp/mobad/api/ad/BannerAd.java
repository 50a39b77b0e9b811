// Stand-in for the ad network SDK's BannerAd (an ad service, not served; not rebuilt): a plain view that becomes ready
// on load.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends StandInAd {
    private final View view;
    private IBannerAdListener listener;

    public BannerAd(Activity activity, String posId) {
        super(activity, posId);
        view = plainView();
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view;
    }

    public void loadAd() {
        String reason = noFill();
        if (reason == null) listener.onAdReady();
        else listener.onAdFailed(-1, reason);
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
