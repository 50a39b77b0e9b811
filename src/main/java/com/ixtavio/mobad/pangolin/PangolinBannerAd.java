/*
 * Loads and shows one express banner inside a RelativeLayout that getView returns from
 * construction onward. startLoad stores the posId and starts a LoadController, which calls
 * loadBanner with a callback. loadBanner requests one express ad, attaches show, click, render and
 * dislike listeners, then renders it. Each outcome goes to three places: the controller callback,
 * AdReportManager (under "pangolin" and the posId captured when the load began), and the base
 * class's notify methods. On render success, the new express object replaces and destroys the old
 * one. Release and dislike remove it on the main thread.
 */
package com.ixtavio.mobad.pangolin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.sys.display.DisplayTool;
import com.ixtavio.cmn.helper.LoadController;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.base.BaseBannerAd;
import com.ixtavio.mobad.service.report.AdReportManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PangolinBannerAd extends BaseBannerAd {
    private static final String TAG = PangolinBannerAd.class.getSimpleName();

    /**
     * These flags mark the first show and first click of the current express object;
     * replaceExpressObject clears them.
     */
    private boolean showReported = false;
    private boolean clickReported = false;
    /**
     * The constructor replaces this with the screen width in dp, and setScale can replace it
     * again. 57 is the requested height in dp.
     */
    private int adWidth = 360;
    private int adHeight = 57;

    private Context appContext;
    private String unitId;
    private String codeId;
    private boolean autoSlide;
    private TTVfNative loader;
    private BannerAdListener listener;

    private TTNtExpressObject expressAd;
    private Handler mainHandler;
    private Activity hostActivity;
    private static final Set<String> pendingPosIds = new HashSet<String>();
    private String posId;
    private RelativeLayout rootView;
    /**
     * Tag set on the root view so callers can recognise it.
     */
    private String rootViewTag = "mob_tt_rootview_tag";
    private LoadController loadController;

    public PangolinBannerAd(Activity activity, String unitId, String codeId,
                            TTVfNative loader, boolean autoSlide, BannerAdListener listener) {
        super(listener);
        this.unitId = unitId;
        hostActivity = activity;
        appContext = hostActivity.getApplicationContext();
        this.codeId = codeId;
        this.autoSlide = autoSlide;
        this.loader = loader;
        this.listener = listener;
        adWidth = DisplayTool.pxToDp(appContext, DisplayTool.getScreenWidth(appContext));

        // Main-thread handler used to deliver click notifications.
        mainHandler = new Handler(appContext.getMainLooper());
        rootView = new RelativeLayout(appContext);
        rootView.setTag(rootViewTag);
        // The controller drives each load through loadBanner. Every path in loadBanner reports
        // onSuccess or onFail to the callback it receives.
        loadController = new LoadController(new LoadController.Loader() {
            @Override
            public void load(final LoadController.Callback callback) {
                loadBanner(callback);
            }
        });

    }

    private void reportRenderError(int ttErrorCode, String detail) {
        // Maps the SDK code to this library's code and keeps the raw code and message in the text.
        notifyLoadFail(ErrorCodeMapper.mapErrorCode(ttErrorCode), "tt, render error:" + ttErrorCode + ",msg:" + detail);
    }
    /**
     * The status is checked so a banner finished after release is destroyed, not shown or reported
     * as loaded.
     */
    private void showBannerView(View bannerView) {
        // A banner that finishes rendering after release is destroyed instead of being shown or
        // reported as loaded.
        if (getStatus() == STATUS_RELEASED) {
            destroyExpressView();
            return;
        }
        notifyLoadSuccess();
        rootView.removeAllViews();
        // The view is laid out at the full screen width in pixels and 57 dp tall, whatever height
        // setScale set.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DisplayTool.getScreenWidth(appContext),
                DisplayTool.dip2px(appContext, 57.0F));
        rootView.addView(bannerView, layoutParams);
    }

    private void replaceExpressObject(TTNtExpressObject newExpress) {
        // Destroys the previous SDK object so only one stays alive. The flags are reset so the new
        // ad's first show and click are marked as first.
        if(null != this.expressAd) {
            this.expressAd.destroy();
        }
        clickReported = false;
        showReported = false;
        this.expressAd = newExpress;
    }

    private void loadBanner(final LoadController.Callback callback) {
        // Before the SDK is ready, this is reported as -20001 with zero duration, and the callback
        // and listener are told it failed.
        if(!TTVfSdk.isInitSuccess()) {
            AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20001, 0L);
            callback.onFail();
            notifyLoadFail(-1, "tt error not init");
            return;
        }
        // Asks for one ad at the current adWidth by adHeight in dp, so setScale takes effect only
        // if it is called before the load starts.
        VfSlot slot = new VfSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(adWidth, adHeight)
                .setAdCount(1)
                .setImageAcceptedSize(600, 100)
                .setDownloadType(1)
                .build();

        final long startTime = SystemClock.elapsedRealtime();
        // Captured so every report from this load carries its posId, even if startLoad later
        // stores a new one.
        final String currentPosId = posId;
        loader.loadBnExpressVb(slot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int errCode, String msg) {
                LogTool.info(TAG, "TTBannerAd onError msg=" + msg);
                callback.onFail();
                AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", currentPosId, errCode, SystemClock.elapsedRealtime() - startTime);
                notifyLoadFail(ErrorCodeMapper.mapErrorCode(errCode), "tt, error:" + errCode + ",msg:" + msg);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> list) {
                LogTool.info(TAG, "TTBannerAd onNativeExpressAdLoad");
                // An ad arriving after release counts as a -20000 failure for reporting and the
                // controller, but the listener is not told.
                if (getStatus() == STATUS_RELEASED) {
                    AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", currentPosId, -20000, SystemClock.elapsedRealtime() - startTime);
                    callback.onFail();
                    return;
                }
                // A null list, an empty list and a null first element are all reported as -20000
                // with "tt banner load null".
                if(null != list && list.size() > 0) {
                    final TTNtExpressObject express = list.get(0);
                    if(null == express) {
                        callback.onFail();
                        AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", currentPosId, -20000, SystemClock.elapsedRealtime() - startTime);
                        notifyLoadFail(-1, "tt banner load null");
                        return;
                    }
                    if(autoSlide) {
                        // Slide interval of 30 * 1000 = 30000 ms, set only when autoSlide was
                        // requested.
                        express.setSlideIntervalTime(30 * 1000);
                    }

                    express.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                        @Override
                        public void onShow(View view, int type) {
                            LogTool.info(TAG, "TTBannerAd onAdShow");
                            reportShow(currentPosId);
                        }

                        @Override
                        public void onClicked(View view, int type) {
                            LogTool.info(TAG, "TTBannerAd onAdClicked");
                            reportClick(type, currentPosId);
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            LogTool.info(TAG, "TTBannerAd onRenderFail");
                            callback.onFail();
                            AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", currentPosId, code, SystemClock.elapsedRealtime() - startTime);
                            reportRenderError(code, msg);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            LogTool.info(TAG, "TTBannerAd onRenderSuccess");
                            // The controller and report hear of success before the view is swapped
                            // in. showBannerView may still discard it if the ad was released
                            // meanwhile.
                            callback.onSuccess();
                            AdReportManager.getInstance().reportLoadSuccess(unitId, "pangolin", currentPosId, SystemClock.elapsedRealtime() - startTime);
                            replaceExpressObject(express);
                            showBannerView(view);
                        }
                    });
                    // Dislike options are tied to hostActivity. A choice made after release is
                    // ignored; otherwise it is reported as a close, and the banner is removed and
                    // closed.
                    express.setDislikeCallback(hostActivity, new TTVfDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            LogTool.info(TAG, "TTBannerAd onSelected");
                            if (getStatus() == STATUS_RELEASED) {
                                return;
                            }
                            AdReportManager.getInstance().reportClose(unitId, "pangolin", currentPosId);
                            destroyExpressView();
                            notifyClose();
                        }

                        @Override
                        public void onCancel() {
                            LogTool.info(TAG, "TTBannerAd onCancel");
                        }

                        @Override
                        public void onShow() {
                        }
                    });
                    // Rendering produces onRenderSuccess or onRenderFail on the listener above,
                    // and only then is the load settled.
                    express.render();
                } else {
                    callback.onFail();
                    AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", currentPosId, -20000, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFail(-1, "tt banner load null");
                }
            }
        });
    }

    private void reportShow(String posId) {
        // The last argument is true only for the first show since the current express object was
        // installed.
        AdReportManager.getInstance().reportShow(unitId, "pangolin", posId, !showReported);
        showReported = true;
        notifyShow();
    }

    private void reportClick(int type, String posId) {
        // For example, type 4 is reported with type "1" and code "2", and type 9 with "1" and an
        // empty code.
        AdReportManager.getInstance().reportClick(unitId, "pangolin", posId, InteractionTypeMapper.reportType(type), InteractionTypeMapper.reportCode(type), !clickReported);
        clickReported = true;
        if(null != listener) {
            // The report is sent on the calling thread, while the click notification is posted to
            // the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyClick();
                }
            });
        }
    }

    private void destroyExpressView() {
        // View removal and destroy are posted to the main thread. expressAd is cleared afterwards
        // so a later call, or a replaceExpressObject call, will not destroy it twice.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(null != rootView) {
                    rootView.removeAllViews();
                }
                if(null != expressAd) {
                    expressAd.destroy();
                }
                expressAd = null;
            }
        });
    }


    @Override
    public void setScale(int width, int height) {
        // The change is skipped if either value is zero, but negative values are accepted.
        if(0 != width && 0 != height) {
            adWidth = width;
            adHeight = height;
        }
        LogTool.info("", "setScale Params width :" + width + ", height:" + height);
    }

    @Override
    public void release() {
        super.release();
        destroyExpressView();
        // The posted destroy does not read hostActivity, so clearing it right away does not affect
        // that cleanup.
        hostActivity = null;
    }
    @Override
    public int getAdType() {
        return 0;
    }
    @Override
    protected boolean startLoad(String posId) {
        // Stored before the controller starts, because loadBanner reads posId when it begins.
        this.posId = posId;
        loadController.start();
        // Always returns true; failures arrive later through notifyLoadFail.
        return true;
    }
    @Override
    public View getView() {
        return this.rootView;
    }
}
