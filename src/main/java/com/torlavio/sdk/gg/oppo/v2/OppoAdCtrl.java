/*
 * Keeps one shared controller that reads the ad placement settings, starts the MobAd library and
 * builds an ad object of the requested kind. parseParams must run before init, because init passes
 * the stored appID to MobAdManager and later calls read the stored IDs. init also registers an
 * activity callback that drives the inherited pass flag: pause sets it true, and 200 ms after
 * resume inoutControllerPass runs. showSplash, VideoAd's close callback and a splash result with
 * code 1001 set the flag false. showSplash opens a splash activity for result with request code
 * 1001, the code the callback checks.
 */
package com.torlavio.sdk.gg.oppo.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.torlavio.sdk.ActivityCallbackAdapter;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.AdCtrl;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.gg.oppo.SplashLandAdActivity;
import com.torlavio.sdk.gg.oppo.SplashPortAdActivity;

public class OppoAdCtrl extends AdCtrl {
    private static final String TAG = "MARSDK-AdOppo";
    /**
     * Created when the class loads; Inst() hands out this one object, which is how VideoAd reaches
     * the flag without holding a reference.
     */
    private static final OppoAdCtrl inst = new OppoAdCtrl();

    public static OppoAdCtrl Inst() {
        return inst;
    }

    private String appID;
    private String splashId;
    private boolean splashAutoShow;
    private String splashOrientation;


    /**
     * Set only to true in the code shown, so MobAdManager init and callback registration run at
     * most once for this controller.
     */
    private boolean isInit = false;

    /**
     * A null params returns early and leaves every field as it was. A placement key missing or
     * empty also leaves the inherited list untouched rather than clearing it.
     */
    public void parseParams(SDKParams params) {
        if(params == null) {
            Log.e(TAG, "SDKParams is null");
            return;
        }

        appID = params.getString("OPPO_AD_APP_ID");

        // splash
		splashId = params.contains("OPPO_AD_SPLASH_POS_ID") ? params.getString("OPPO_AD_SPLASH_POS_ID") : "";
		splashAutoShow = params.getBoolean("OPPO_AD_SPLASH_AUTO");
		// Only "landscape", in any letter case, selects the landscape splash activity; any other
		// value, including null, selects portrait.
		splashOrientation = params.getString("OPPO_AD_SPLASH_ORIENTATION");

        // banner
        String ids = params.contains("OPPO_AD_BANNER_POS_ID") ? params.getString("OPPO_AD_BANNER_POS_ID") : "";
        // One key can hold several IDs separated by ';'. For example "a;b;" splits into {"a","b"},
        // because String.split drops trailing empty parts.
        if(ids != null && ids.compareTo("") != 0)
            bannerIdList = ids.split(";");

        // inters
        ids = params.contains("OPPO_AD_POPUP_POS_ID") ? params.getString("OPPO_AD_POPUP_POS_ID") : "";
        if(ids != null && ids.compareTo("") != 0)
            intersIdList = ids.split(";");

        // video
        ids = params.contains("OPPO_AD_VIDEO_POS_ID") ? params.getString("OPPO_AD_VIDEO_POS_ID") : "";
        if(ids != null && ids.compareTo("") != 0)
            videoIdList = ids.split(";");

        // intersVideo
        ids = params.contains("OPPO_AD_INTER_VIDEO_POS_ID") ? params.getString("OPPO_AD_INTER_VIDEO_POS_ID") : "";
        if(ids != null && ids.compareTo("") != 0)
            intersVideoIdList = ids.split(";");

        // nativeInters
        ids = params.contains("OPPO_AD_NATIVE_POS_ID") ? params.getString("OPPO_AD_NATIVE_POS_ID") : "";
        if (ids != null && ids.compareTo("") != 0)
            nativeIntersIdList = ids.split(";");

        // nativeBig
        ids = params.contains("OPPO_AD_BIG_NATIVE_POS_ID") ? params.getString("OPPO_AD_BIG_NATIVE_POS_ID") : "";
        if (ids != null && ids.compareTo("") != 0)
            nativeBigIdList = ids.split(";");

        // nativeBanner
        ids = params.contains("OPPO_AD_NATIVE_BANNER_POS_ID") ? params.getString("OPPO_AD_NATIVE_BANNER_POS_ID") : "";
        if (ids != null && ids.compareTo("") != 0)
            nativeBannerIdList = ids.split(";");
    }

    /**
     * 初始化
     */
    public void init() {
        if (isInit) return;
        isInit = true;

        Log.e(TAG, "AdCtrl init");
        InitParams initParams = new InitParams.Builder()
                .setDebug(false)
                .build();
        // Receives the Application, not an Activity; appID is null if parseParams was never
        // called.
        MobAdManager.getInstance().init(MARSDK.getInstance().getApplication(), appID, initParams);

        initActivityCallback();
    }

    private void initActivityCallback(){
        MARSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate() {
                super.onCreate();
            }

            @Override
            public void onPause() {
                super.onPause();
                // Pausing sets the flag true, and only the delayed check after resume consumes it.
                setIsInoutControllerPass(true);
            }

            @Override
            public void onResume() {
                super.onResume();
                Log.e(TAG, "onResume");
                // new Handler() uses the looper of the thread calling onResume, so the Runnable
                // runs back on that thread. Any setIsInoutControllerPass(false) made within the
                // 200 ms window, for example from onActivityResult or VideoAd's close, happens
                // before inoutControllerPass.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inoutControllerPass();
                    }
                }, 200);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data){
                Log.d(TAG,"onActivityResult requestCode："+requestCode+" resultCode"+resultCode);
                // Both codes must be 1001; the request code is the one showSplash uses. Any other
                // result leaves the flag as it was.
                if (requestCode == 1001 && resultCode == 1001){
                    setIsInoutControllerPass(false);
                }

                super.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

	//----------------------------------------splash--------------------------------------------

    public String getSplashId() {
        return splashId;
    }
    public boolean isSplashAutoShow() {return splashAutoShow;}

    /**
     * 开屏显示参考
     */
    @Override
    public void showSplash()
    {
        // Cleared before the ID check, so the flag is false even when no splash is shown.
        setIsInoutControllerPass(false);

        if (TextUtils.isEmpty(splashId)) {
            Log.d(TAG, "showPlashAd failed. splashCodeID is empty");
            return;
        }

        // Must be an Activity because the result has to come back through startActivityForResult
        // to the callback registered in init.
        Activity activity = MARSDK.getInstance().getContext();
        Bundle bundle = new Bundle();
        bundle.putBoolean("gamestart", true);
        if ("landscape".equalsIgnoreCase(splashOrientation)) {
            Intent intent = new Intent(activity, SplashLandAdActivity.class);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 1001);
        } else {
            Intent intent = new Intent(activity, SplashPortAdActivity.class);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 1001, bundle);
        }
    }



    /**
     * Each call returns a new instance for banner, video, nativeBanner, intersVideo, inters,
     * nativeInters and nativeBig; every other type gets null.
     */
    @Override
    protected AdInst genAd(AdInst.AdType type) {
        switch (type){
            case banner: return new SystemBannerAd();
            case video: return new VideoAd();
            case nativeBanner:          // 原生Banner
                return new NativeBannerAd();
            case intersVideo:
                return new IntersVideoAd();
		    case inters:
				return new IntersAd();
		    case nativeInters:
		        return new NativeIntersAd();
			case nativeBig:
    	        return new NativeBigAd();
            default:break;
        }
        return null;
    }
}
