/*
 * Portrait splash screen: it builds a SplashAd with the same params and listener as the landscape
 * variant, and destroys it in onDestroy.
 */
package com.torlavio.sdk.gg.oppo;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.torlavio.sdk.gg.oppo.components.SplashAdActivity;
import com.torlavio.sdk.log.Log;

/**
 * 开屏的竖屏开屏登录页，显示一个适用于竖屏的开屏
 */
public class SplashPortAdActivity extends SplashAdActivity {

    private SplashAd mSplashAd;

    @Override
    protected void fetchSplashAd() {
        // Runs OppoAdCtrl.init in the base class before the ad is constructed with codeID set in
        // onCreate.
        super.fetchSplashAd();

        try {
            // 1.传入title，desc，确保开发者取到的是点击开屏广告跳转后的详情页图片/视频物料和页面文字信息。
            SplashAdParams splashAdParams = new SplashAdParams.Builder().setFetchTimeout(FETCH_TIME_OUT).setTitle(title).setDesc(desc).build();
            // 2.构造开屏广告
            mSplashAd = new SplashAd(this, codeID, this, splashAdParams);
        } catch (Exception e) {
            // Only the exception message is logged here, without the stack trace.
            Log.e(TAG, e.getMessage());
            // 构造开屏广告失败，会抛出异常、调用finish()优雅的结束，并打印errorLog、不影响应用主流程
            finish();
        }
    }


    @Override
    protected void onDestroy() {

        // 3.销毁开屏广告对象。
        if (mSplashAd != null) {
            // A null mSplashAd means construction failed or onCreate took the first-launch path,
            // so there is nothing to destroy.
            mSplashAd.destroyAd();
        }
        super.onDestroy();
    }
}
