// Stand-in for the ad network SDK's RewardVideoAd (an ad service, not served; not rebuilt): plays nothing; the host
// plays the viewer's part through completePlay, playError, visitLandingPage, click and close.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd extends StandInAd {
    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        super(context, posId);
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        String reason = noFill();
        if (reason == null) listener.onAdSuccess();
        else listener.onAdFailed(-1, reason);
    }

    public void showAd() {
        listener.onVideoPlayStart();
    }

    public void completePlay() {
        listener.onVideoPlayComplete();
        listener.onReward();
    }

    public void playError(String msg) {
        listener.onVideoPlayError(msg);
    }

    public void visitLandingPage() {
        listener.onLandingPageOpen();
        listener.onLandingPageClose();
    }

    @Override
    public void click() {
        listener.onAdClick(0);
    }

    @Override
    public void close() {
        listener.onVideoPlayClose(0);
    }
}
