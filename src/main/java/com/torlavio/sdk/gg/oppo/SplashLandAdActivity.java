/*
 * Landscape splash screen: it extends the base fetch by building a LandSplashAd with this activity
 * as its ISplashAdListener, then releases the ad in onDestroy.
 */
package com.torlavio.sdk.gg.oppo;

import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.torlavio.sdk.gg.oppo.components.SplashAdActivity;
import com.torlavio.sdk.log.Log;

/**
 * 开屏的全屏开屏登录页，显示一个适用于横屏的全屏开屏
 */
public class SplashLandAdActivity extends SplashAdActivity {

    private LandSplashAd mSplashAd;

    @Override
    protected void fetchSplashAd() {
        // super calls OppoAdCtrl.init first, so the controller is initialised before the ad is
        // built.
        super.fetchSplashAd();
        try {
            // 1.传入title，desc，确保开发者取到的是点击开屏广告跳转后的详情页图片/视频物料和页面文字信息。
            SplashAdParams splashAdParams = new SplashAdParams.Builder().setFetchTimeout(FETCH_TIME_OUT).setTitle(title).setDesc(desc).build();
            // 2.构造开屏广告
            mSplashAd = new LandSplashAd(this, codeID, this, splashAdParams);
        } catch (Exception e) {
            // On failure mSplashAd stays null, and the null check in onDestroy relies on that.
            Log.e(TAG, "", e);
            // 构造LandSplashAd失败，会抛出异常、调用finish()优雅的结束，并打印errorLog、不影响应用主流程
            finish();
        }
    }


    @Override
    protected void onDestroy() {

        // 3.销毁开屏广告对象。
        if (mSplashAd != null) {
            mSplashAd.destroyAd();
        }
        // The ad is destroyed before the base onDestroy runs.
        super.onDestroy();
    }
}
