/*
 * Implements the IMgg ad interface by logging each call and forwarding it to the OppoAdCtrl
 * singleton. The constructor first registers an MARSDK listener that reacts only to onResult code
 * 61, posting OppoAdCtrl.initAd to the main thread. It then calls OppoAdCtrl.init directly. So
 * init runs at construction, while initAd waits for that result. The float icon and navigate
 * paster methods are stubs that do nothing or report false, and setListener ignores its argument.
 */
package com.torlavio.sdk.gg.oppo;

import android.app.Activity;
import android.util.Log;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.IAdListener;
import com.torlavio.sdk.gg.IMgg;
import com.torlavio.sdk.gg.oppo.v2.OppoAdCtrl;
import com.torlavio.sdk.verify.UToken;

public class OppoAd implements IMgg {
    private static final String TAG = "MARSDK-OppoAd";
    private Activity activity;

    public OppoAd(Activity activity){
        this.activity = activity;
        // Only onResult has a body; the login, switch, logout, pay, auth and redeem callbacks are
        // empty, so this listener reacts to nothing else.
        MARSDK.getInstance().setSDKListener(new IMARSDKListener(){
            @Override
            public void onLoginResult(String result) {

            }


            @Override
            public void onSwitchAccount(String result) {

            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onResult(int code, String msg) {
                // 61: SDK 初始化成功后再初始化广告
                if(code== 61){
                    // Posting through runOnMainThread makes ad initialization run on the main
                    // thread, whatever thread delivers the result.
                    MARSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            OppoAdCtrl.Inst().initAd();
                        }
                    });
                }
            }

            @Override
            public void onPayResult(int code, String msg) {

            }

            @Override
            public void onAuthResult(UToken uToken) {

            }

            @Override
            public void onRedeemResult(String result) {

            }
        });
        // init runs right away, before the code 61 result; initAd follows later from the listener
        // above.
        OppoAdCtrl.Inst().init();
    }
    /**
     * 判断是否支持该功能
     *
     * @param methodName 方法名字 由于插屏存在，插屏视频，此配置需详细配置项名称。
     * @return true 支持, false 不支持
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        // Returns true for every methodName, including the features this class leaves as empty
        // stubs.
        return true;
    }

    /**
     * 展示Banner
     */
    @Override
    public void showBanner(int style) {
        Log.d(TAG, "showBanner");
        // style is passed through unchanged; OppoAdCtrl.showBanner decides what each value means.
        OppoAdCtrl.Inst().showBanner(style);
    }

    /**
     * 隐藏Banner
     */
    @Override
    public void hideBanner() {
        Log.d(TAG, "hideBanner");
        OppoAdCtrl.Inst().hideBanner();
    }

    /**
     * 获取插屏状态
     *
     * @return 插屏是否准备好，true 展示ready，false 非ready状态
     */
    @Override
    public boolean getIntersFlag() {
        // 插屏
        Log.d(TAG, "getIntersFlag");
        // The ready flag is read fresh from OppoAdCtrl on each call; nothing is cached here.
        return OppoAdCtrl.Inst().getIntersFlag();
    }

    /**
     * 展示插屏
     */
    @Override
    public void showInters() {
        Log.d(TAG, "showInters");
        OppoAdCtrl.Inst().showInters();
    }

    /**
     * 获取插屏视频状态
     *
     * @return 插屏视频是否准备好，true 展示ready，false 非ready状态
     */
    @Override
    public boolean getIntersVideoFlag() {
        Log.d(TAG, "getIntersVideoFlag");
        return OppoAdCtrl.Inst().getIntersVideoFlag();
    }

    /**
     * 展示插屏视频
     */
    @Override
    public void showIntersVideo() {
        Log.d(TAG, "showIntersVideo");
        OppoAdCtrl.Inst().showIntersVideo();
    }

    /**
     * The given listener is not stored, so nothing in this class ever calls it back.
     */
    @Override
    public void setListener(IAdListener iAdListener) {

    }

    @Override
    public void showSplash() {
        Log.d(TAG, "showSplash");
        OppoAdCtrl.Inst().showSplash();
    }

    /**
     * 获取视频状态
     *
     * @return 视频是否准备好，true 展示ready，false 非ready状态
     */
    @Override
    public boolean getVideoFlag() {
        Log.d(TAG, "getVideoFlag");
        return OppoAdCtrl.Inst().getVideoFlag();
    }

    @Override
    public void showVideo() {
        Log.d(TAG, "showVideo");
        OppoAdCtrl.Inst().showVideo();
    }

    @Override
    public boolean getBigNativeFlag() {
        Log.d(TAG, "getBigNativeFlag");
        // The BigNative interface names map to OppoAdCtrl's NativeBig methods for get, show and
        // hide.
        return OppoAdCtrl.Inst().getNativeBigFlag();
    }

    @Override
    public void showBigNative() {
        Log.d(TAG, "showBigNative");
        OppoAdCtrl.Inst().showNativeBig();
    }

    @Override
    public void hideBigNative() {
        Log.d(TAG, "hideBigNative");
        OppoAdCtrl.Inst().hideNativeBig();
    }

    /**
     * No-op; nothing is checked or reloaded here.
     */
    @Override
    public void checkBigNative() {

    }

    @Override
    public boolean getNativeIntersFlag() {
        Log.d(TAG, "getNativeIntersFlag");
        return OppoAdCtrl.Inst().getNativeIntersFlag();
    }

    @Override
    public void showNativeInters() {
        Log.d(TAG, "showNativeInters");
        OppoAdCtrl.Inst().showNativeInters();
    }

    @Override
    public void showNativeBanner() {
        Log.d(TAG, "showNativeBanner");
        OppoAdCtrl.Inst().showNativeBanner();
    }

    @Override
    public void hideNativeBanner() {
        Log.d(TAG, "hideNativeBanner");
        OppoAdCtrl.Inst().hideNativeBanner();
    }

    @Override
    public void hideFloatIcon() {

    }

    @Override
    public void checkBannerNative() {

    }

    @Override
    public boolean getFloatIconFlag() {
        // The float icon is never reported ready, and showFloatIcon and hideFloatIcon have empty
        // bodies.
        return false;
    }

    @Override
    public void showFloatIcon(double xRatio, double yRatio) {

    }


    /************************************领航****************************************************************************************************************/
    @Override
    public boolean getNavigatePasterFlag() {
        // The navigate paster is never reported as loaded, and its show, hide and click report
        // methods below are empty.
        return false;
    }//领航员贴片 获取是否加载成功

    @Override
    public void showNavigatePaster() { //展示领航员贴片

    }

    @Override
    public void hideNavigatePaster() {//删除领航员贴片

    }

    @Override
    public void reportNavigatePasterClick() {//点击领航贴片

    }
}
