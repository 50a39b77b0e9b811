/*
 * Rewarded video built on the library's RewardVideoAd. doLoad creates a new ad with a listener and
 * loads it with a 3000 fetch timeout. doShow resets the report flag and plays the ad. Playback
 * callbacks set isReward and send close, error and landing-page close to callBackPlayVideo. That
 * method passes "1" or "0" to MARSDK.onResult with code 100 and then calls onHide.
 */
package com.torlavio.sdk.gg.oppo.v2;

import android.app.Activity;
import android.util.Log;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;

public class VideoAd extends AdInst {
    private RewardVideoAd mRewardVideoAd;

    /**
     * Set true by either onVideoPlayComplete or onReward, and cleared after each report and on a
     * play error.
     */
    private boolean isReward;
    /**
     * Reset only in doShow, so the first callBackPlayVideo of each show always reports.
     */
    private boolean isReported;

    public VideoAd(){
        isReward = false;
    }

    @Override
    protected void doInit() {
        super.doInit();

    }

    @Override
    protected void doLoad(String adID) {
        super.doLoad(adID);

        Activity activity = MARSDK.getInstance().getContext();

        // Destroys the old ad before creating a new one, so only one RewardVideoAd is held.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroyAd();
            mRewardVideoAd = null;
        }
        mRewardVideoAd = new RewardVideoAd(activity, adID, new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                Log.d("MARSDK-AD", "VideoAd onAdSuccess");
                onLoad(true, null);
            }

            @Override
            @Deprecated
            public void onAdFailed(String errMsg) {
                Log.e("MARSDK-AD", "VideoAd onAdFailed. msg:" + errMsg);
                onLoad(false, null);
                // Both failure overloads do the same, so whichever one the library calls gives the
                // same outcome.
                errorLoadTimes = 0;
            }

            @Override
            public void onAdFailed(int errCode, String errMsg) {
                Log.e("MARSDK-AD", "VideoAd onAdFailed. code:" + errCode + " msg:" + errMsg);
                onLoad(false, null);
                errorLoadTimes = 0;
            }

            @Override
            public void onAdClick(long position) {

            }

            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onVideoPlayComplete() {
                Log.d("MARSDK-AD", "VideoAd onVideoPlayComplete");
                // Finishing playback counts as a reward on its own, the same as onReward.
                isReward = true;
            }

            @Override
            public void onVideoPlayError(String errMsg) {
                Log.e("MARSDK-AD", "VideoAd onVideoPlayError. msg:" + errMsg);
                // Clearing isReward first means an error reports "0". If a result was already sent
                // for this show, the error returns early and reports nothing.
                isReward = false;
                callBackPlayVideo();
            }

            @Override
            public void onVideoPlayClose(long position) {
                Log.d("MARSDK-AD", "VideoAd onVideoPlayClose");
                // Clears the controller's pass flag before reporting, as showSplash does.
                OppoAdCtrl.Inst().setIsInoutControllerPass(false);
                callBackPlayVideo();
            }

            @Override
            public void onLandingPageOpen() {

            }

            @Override
            public void onLandingPageClose() {
                Log.d("MARSDK-AD", "VideoAd onLandingPageClose");
                // Closing the landing page also reports the result.
                callBackPlayVideo();
            }

            @Override
            public void onReward(Object... objects) {
                Log.d("MARSDK-AD", "VideoAd onReward");
                isReward = true;
            }
        });
        RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                .setFetchTimeout(3000)
                .build();
        mRewardVideoAd.loadAd(params);
    }

    @Override
    protected void doShow() {
        super.doShow();

        if (mRewardVideoAd != null) {
            // Also skipped when no ad was created, so nothing is reported as shown.
            isReported = false;
            onShow(true, null);
            mRewardVideoAd.showAd();
        }
    }

    /**
     * 播放视频回调
     *
     */
    private void callBackPlayVideo() {
        // A show that has reported its result reports again only for a reward earned since.
        if (isReported && !isReward) {
            return;
        }
        // Example: a close after a reward reports "1" and clears isReward. A later landing-page
        // close then finds isReported true and isReward false, so it returns without reporting.
        isReported = true;
        String result = "0";//"0"表示播放失败或中途跳出、"1"表示播放成功
        if(isReward){
            result = "1";
        }
        Log.d("MARSDK-AD","VideoAd callBackPlayVideo result:" + (result == "1"));
        // 通知回调视频播放结果
        MARSDK.getInstance().onResult(100, result);
        // Cleared so that a later callback in the same show reports again only if a new reward
        // arrives.
        isReward = false;

        // Runs after every report, including a second one sent after a later reward.
        onHide();
    }

}
