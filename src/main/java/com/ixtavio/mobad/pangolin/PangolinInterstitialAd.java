/*
 * Loads one interstitial express ad and renders it before handing it to the base class. The base
 * class is given the timeout, and its load and show steps are backed by doLoad and doShow. The ad
 * is stored in interstitialObject only through the Callable passed to notifyLoadSuccess, which
 * runs on the main thread after render success. doShow then displays it on the given Activity.
 * Load results, shows, clicks and dismissals are reported to AdReportManager under "pangolin" and
 * the posId given to doLoad, then forwarded to the listener.
 */
package com.ixtavio.mobad.pangolin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.base.BaseInterstitialAd;
import com.ixtavio.mobad.service.report.AdReportManager;

import java.util.List;
import java.util.concurrent.Callable;

public class PangolinInterstitialAd extends BaseInterstitialAd {
    private static final String TAG = PangolinInterstitialAd.class.getSimpleName();

    private Context appContext;
    private String unitId;
    private String codeId;
    private TTVfNative loader;
    /**
     * Null until the load-success Callable stores the rendered ad, and null again after release.
     */
    private TTNtExpressObject interstitialObject;
    /**
     * volatile because it is written from SDK callbacks. Once set it is never reset, so only the
     * first click on this instance is reported as first.
     */
    private volatile boolean clicked = false;
    private Handler mainHandler;

    public PangolinInterstitialAd(Context context, String unitId, String codeId, int timeoutMs,
                                  TTVfNative loader, InterstitialAdListener listener) {
        // The timeout goes to the base class, which this file does not show using it.
        super(timeoutMs, listener);
        this.appContext = context.getApplicationContext();
        this.unitId = unitId;
        this.codeId = codeId;
        this.loader = loader;
        mainHandler = new Handler(appContext.getMainLooper());
    }

    @Override
    public void release() {
        super.release();
        // Destroys the rendered ad if one was stored, then clears the field.
        if(null != interstitialObject)  {
            interstitialObject.destroy();
        }
        interstitialObject = null;
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    protected boolean doShow(Activity activity) {
        // A null activity makes this return false without touching the stored ad.
        if(null == activity) {
            LogTool.info(TAG, "doShow but null activity");
            return false;
        }
        interstitialObject.showInteractionExpressAd(activity);
        return true;
    }
    @Override
    protected boolean doLoad(final String posId) {
        // Before the SDK is ready, this is reported as -20001 with zero duration. It still returns
        // true, because the failure is delivered through notifyLoadFail.
        if(!TTVfSdk.isInitSuccess()) {
            AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20001, 0L);
            notifyLoadFail(-1, "tt error not init");
            return true;
        }
        // Requests an express view 264 wide with a height of 0.0, and 600 by 600 images.
        final VfSlot slot = new VfSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setExpressViewAcceptedSize(264.0F, 0.0F)
                .setImageAcceptedSize(600, 600)
                .build();

        final long startTime = SystemClock.elapsedRealtime();
        loader.loadItExpressVi(slot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String msg) {
                LogTool.info(TAG, "TTInterstitialAd onError msg=" + msg);
                AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, code, SystemClock.elapsedRealtime() - startTime);
                notifyLoadFail(ErrorCodeMapper.mapErrorCode(code), msg);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> list) {
                LogTool.info(TAG, "TTInterstitialAd onNativeExpressAdLoad");
                if(null != list && list.size() > 0) {
                    final TTNtExpressObject ad = list.get(0);
                    if(null == ad) {
                        // A null first element and a null or empty list both report -20000 with
                        // "tt interaction load empty".
                        AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20000, SystemClock.elapsedRealtime() - startTime);
                        notifyLoadFail(-1, "tt interaction load empty");
                        return;
                    }
                    ad.setExpressInteractionListener(new TTNtExpressObject.NtInteractionListener() {
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            LogTool.info(TAG, "TTInterstitialAd onRenderSuccess");
                            AdReportManager.getInstance().reportLoadSuccess(unitId, "pangolin", posId, SystemClock.elapsedRealtime() - startTime);
                            // Success is posted to the main looper, so both notifyLoadSuccess and
                            // the Callable that stores the ad run on the main thread.
                            new Handler(appContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyLoadSuccess(new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() throws Exception {
                                            interstitialObject = ad;
                                            return true;
                                        }
                                    });
                                }
                            });
                        }
                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            LogTool.info(TAG, "TTInterstitialAd onRenderFail");
                            AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, code, SystemClock.elapsedRealtime() - startTime);
                            notifyLoadFail(ErrorCodeMapper.mapErrorCode(code), msg);
                        }
                        @Override
                        public void onClicked(View view, int type) {
                            LogTool.info(TAG, "TTInterstitialAd onAdClicked");
                            // The last argument is true only for the first click on this instance;
                            // clicked is set right after.
                            AdReportManager.getInstance().reportClick(unitId, "pangolin", posId, InteractionTypeMapper.reportType(type),
                                    InteractionTypeMapper.reportCode(type), !clicked);
                            clicked = true;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyClick();
                                }
                            });
                        }
                        @Override
                        public void onShow(View view, int type) {
                            LogTool.info(TAG, "TTInterstitialAd onAdShow");
                            // Every show is reported with true, unlike clicks, which are flagged
                            // only the first time.
                            AdReportManager.getInstance().reportShow(unitId, "pangolin", posId, true);
                            notifyShow();
                        }
                        @Override
                        public void onDismiss() {
                            LogTool.info(TAG, "TTInterstitialAd onAdDismiss");
                            // Dismissal is reported as a close before the listener is told.
                            AdReportManager.getInstance().reportClose(unitId, "pangolin", posId);
                            notifyClose();
                        }
                    });
                    // The load settles only when render calls onRenderSuccess or onRenderFail.
                    ad.render();
                } else {
                    AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20000, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFail(-1, "tt interaction load empty");
                }
            }
        });
        // Always returns true once the request is sent; the outcome arrives through the callbacks.
        return true;
    }
}
