/*
 * Creates the Pangolin-backed ad wrappers behind the AdCreator interface, all from one shared
 * TTVfManager. init must run first: it builds the SDK config, schedules TTVfSdk.init on
 * PangolinExecutor, and stores the manager and slot tag. Until then, every create method that uses
 * the manager returns null. checkProviders works separately: it looks up two content providers in
 * the manifest and keeps its first answer for the life of the instance.
 */
package com.ixtavio.mobad.pangolin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.bykv.vk.openvk.LocationProvider;
import com.bykv.vk.openvk.TTCustomController;
import com.bykv.vk.openvk.TTVfConfig;
import com.bykv.vk.openvk.TTVfManager;
import com.bykv.vk.openvk.TTVfSdk;
import com.ixtavio.cmn.an.location.LocationTool;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.helper.ProviderUtils;
import com.ixtavio.mobad.ad.AdCreator;
import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAdListener;
import com.ixtavio.mobad.ad.nativead.NativeExpressAd;
import com.ixtavio.mobad.ad.nativead.NativeExpressAdListener;
import com.ixtavio.mobad.ad.nativead.NativeExpressAdParams;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.reward.RewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.ActivitySplashAd;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;

/**
 * Holds no ads itself; every create call builds a new wrapper with a fresh TTVfNative loader taken
 * from vfManager.
 */
public class PangolinAdCreator implements AdCreator {
    private static final String TAG = "TTAdCreator";

    /**
     * Stays null until init runs. It serves both as init's already-done guard and as the null
     * check in each create method.
     */
    private TTVfManager vfManager;
    /**
     * Kept from init and passed only to native advance ads.
     */
    private String slotTag;
    /**
     * Computed once by checkProviders and reused, so later calls get the first answer even with
     * another Context.
     */
    private AdCreator.InitResult initResult;

    /**
     * 600000 ms is ten minutes. This timeout goes to the interstitial, full-screen video and
     * reward video wrappers.
     */
    private final int loadTimeoutMs = 600000;
    private final int nativeTimeoutMs = 600000;
    private final int splashTimeoutMs = 600000;

    @Override
    public BannerAd createBannerAd(Activity activity, String unitId, String codeId, boolean
            autoSlide, BannerAdListener listener) {
        LogTool.debug(TAG, "createBannerAd:" + codeId);
        if (vfManager == null) {
            return null;
        }
        // The banner loader is created from the Activity itself, not its application context.
        return new PangolinBannerAd(activity, unitId, codeId, vfManager.createVfNative(activity),
                autoSlide, listener);
    }

    @Override
    public AdCreator.InitResult checkProviders(Context ctx) throws IllegalStateException {
        // The cached result is returned without checking ctx again.
        if(null != initResult) {
            return initResult;
        }
        boolean configured = true;
        String message = "";
        Uri providerUri;
        // The do/while(false) lets each failed check break out to the shared result code, so only
        // the first missing provider is named. For example, if TTMultiProvider is absent,
        // TTFileProvider is never checked.
        do {
            providerUri = Uri.parse("content://" + ctx.getPackageName() + ".TTMultiProvider");
            if(!ProviderUtils.hasProvider(ctx, providerUri)) {
                configured = false;
                message = "has not config provider in manifest: com.bytedance.sdk.openadsdk.multipro.TTMultiProvider";
                break;
            }
            providerUri = Uri.parse("content://" + ctx.getPackageName() + ".TTFileProvider");
            if(!ProviderUtils.hasProvider(ctx, providerUri)) {
                configured = false;
                message = "has not config provider in manifest: com.bytedance.sdk.openadsdk.TTFileProvider";
                break;
            }
        } while (false);

        // configured is true and message empty only when both providers were found.
        initResult = new AdCreator.InitResult(configured, message);
        return initResult;
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String unitId, String codeId, InterstitialAdListener listener) {
        LogTool.debug(TAG, "createInterstitialAd:" + codeId);
        if (vfManager == null) {
            return null;
        }
        return new PangolinInterstitialAd(activity, unitId, codeId, loadTimeoutMs,
                vfManager.createVfNative(activity), listener);
    }

    @Override
    public InterstitialVideoAd createInterstitialVideoAd(Activity activity, String unitId, String codeId,
                                                         boolean landscape, InterstitialVideoAdListener listener) {
        LogTool.debug(TAG, "createInterstitialVideoAd:" + codeId);
        if (vfManager == null) {
            return null;
        }
        // Unlike banner and interstitial, this loader is created from the application context.
        return new PangolinFullVideoAd(activity, unitId, codeId, landscape, loadTimeoutMs,
                vfManager.createVfNative(activity.getApplicationContext()), listener);
    }

    @Override
    public NativeAd createNativeAd(Context context, String unitId, String codeId, NativeAdListener listener){ return null; }

    @Override
    public NativeAdvanceAd createNativeAdvanceAd(Context context, String unitId, String codeId,
                                                 int adWidth, int adHeight, NativeAdvanceAdListener listener) {
        // The log labels adHeight as imgHeight and adWidth as imgWidth; note the constructor takes
        // height before width.
        LogTool.debug(TAG, "createNativeAdvanceAd posid:" + codeId  + ", imgHeight:" + adHeight + ",imgWidth:"  + adWidth);
        if (vfManager == null) {
            return null;
        }
        // A width or height of zero or less yields no ad.
        if (adHeight <= 0 || adWidth <= 0) {
            return null;
        }
        return new PangolinNativeAdvanceAd(context, unitId, codeId, vfManager.createVfNative(context), adHeight,
                adWidth, slotTag, listener);
    }
    @Override
    public NativeExpressAd createNativeExpressAd(Context ctx, NativeExpressAdParams nativeAdParams, String unitId, String codeId, NativeExpressAdListener listener) {
        // Native express ads are not offered and always come back null.
        return null;
    }
    @Override
    public RewardVideoAd createRewardVideoAd(Context ctx,
                                             String unitId, String codeId, boolean canClick, RewardVideoAdListener listener){
        LogTool.debug(TAG, "create reward video posId:" + codeId + ", " + vfManager + "," + ctx);
        if(vfManager == null) {
            return null;
        }
        // ctx is checked only after the log line, which can print a null ctx without failing.
        if(null == ctx) {
            return null;
        }
        // Returns null, with a log line, whenever VideoAdProxyUtils.isTransActivityReady reports
        // false for this context.
        if(!VideoAdProxyUtils.isTransActivityReady(ctx)) {
            LogTool.info(TAG, "trans process not current process");
            return null;
        }
        return new PangolinRewardVideoAd(ctx, unitId, codeId, canClick, loadTimeoutMs,
                vfManager.createVfNative(ctx.getApplicationContext()), listener);
    }

    @Override
    public ActivitySplashAd createSplashAd(
            Activity activity, String unitId, String codeId, SplashAdParams request, SplashAdListener listener) {
        LogTool.debug(TAG, "createSplashAd:" + codeId + "," + vfManager);
        if (vfManager == null) {
            return null;
        }
        // request must not be null, because its timeout field is read directly to use as the
        // splash timeout.
        return new PangolinSplashAd(activity, unitId, codeId, request.timeout, request, vfManager.createVfNative(activity), listener);
    }
    @Override
    public SplashAd createSplashAd(Context context, String unitId, String codeId, SplashAdParams request,
                                   SplashAdListener listener) {
        LogTool.debug(TAG, "createSplashAd:" + codeId + "," + vfManager);
        if (vfManager == null) {
            return null;
        }
        // Same as the Activity overload, except the loader comes from the given Context.
        return new PangolinSplashAd(context, unitId, codeId, request.timeout, request, vfManager.createVfNative(context),  listener);
    }
    @Override
    public void init(final Context context, String appId, String appName, String slotTag, boolean debug) {
        // Any later init call is ignored once vfManager is set, even one with a different appId or
        // debug flag.
        if (vfManager != null) {
            LogTool.info(TAG, "init appId but inited");
            return;
        }
        LogTool.info(TAG, "init appId:" + appId);
        // Marks the start so the success log can show how many milliseconds initialization took.
        final long startTime = SystemClock.elapsedRealtime();
        final TTVfConfig config = new TTVfConfig.Builder()
                .appId(appId)
                .useTextureView(false)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(false)
                .debug(debug)
                .directDownloadNetworkType(4)
                .supportMultiProcess(true)
                .customController(new TTCustomController() {
                    @Override
                    public LocationProvider getTTLocation() {
                        // Index 0 is handed out as latitude and index 1 as longitude.
                        final double[] location = LocationTool.getInstance().getLocation();
                        // (0, 0) means no location is known
                        if (location[0] == 0.0 && location[1] == 0.0) {
                            return null;
                        }
                        // The anonymous provider reads the captured array, so it reports the
                        // location as it was when getTTLocation ran.
                        return new LocationProvider() {
                            @Override
                            public double getLatitude() {
                                return location[0];
                            }

                            @Override
                            public double getLongitude() {
                                return location[1];
                            }
                        };
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        // Returns false regardless of whether getTTLocation has a location to
                        // give.
                        return false;
                    }
                })
                .build();
        // SDK initialization runs on PangolinExecutor, off the caller's thread. Its result is only
        // logged, and a failure does not undo the state set below.
        PangolinExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TTVfSdk.init(context, config, new TTVfSdk.InitCallback() {
                    @Override
                    public void fail(int code, String msg) {
                        LogTool.debug(TAG, "fail:  code = " + code + " msg = " + msg);
                    }

                    @Override
                    public void success() {
                        LogTool.debug(TAG,
                                "success: " + TTVfSdk.isInitSuccess() + ", time =" + (SystemClock.elapsedRealtime() - startTime));
                    }
                });
            }
        });
        // The manager is fetched as soon as the init task is scheduled, not in the success
        // callback. Create methods therefore work at once, and the banner and interstitial loads
        // check TTVfSdk.isInitSuccess themselves.
        vfManager = TTVfSdk.getVfManager();
        this.slotTag = slotTag;
    }
    @Override
    public void release() { }
}
