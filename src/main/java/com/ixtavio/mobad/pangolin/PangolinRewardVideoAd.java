/*
 * Loads one reward video through TTVfNative and drives BaseAd's notify methods from the network's
 * callbacks. loadAd reports the outcome to AdReportManager, and on success it hands
 * notifyLoadSuccess, on the main thread, a Callable that installs the shared interaction listener
 * and keeps the video. showAd parks that video under a key and starts TransActivity. The
 * interaction listener then reports show, click, completion and close, and it finishes the host
 * activity on close. The load, show and interaction paths share posId, video, player and
 * clickReported.
 */
package com.ixtavio.mobad.pangolin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bykv.vk.openvk.TTFullVideoObject;
import com.bykv.vk.openvk.TTRdVideoObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.ixtavio.cmn.an.transactivity.api.TransActivity;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.reward.RewardVideoAdListener;
import com.ixtavio.mobad.base.BaseAd;
import com.ixtavio.mobad.service.report.AdReportManager;

import java.util.concurrent.Callable;

/**
 * A reward video from the network. It plays in TransActivity: show() parks the loaded video in
 * VideoAdProxyUtils under the ad's key and starts the activity, which takes it back out and plays
 * it; the activity finishes when the video closes.
 */
public class PangolinRewardVideoAd extends BaseAd implements RewardVideoAd {

    private final Context appContext;
    private final String unitId;
    private final String codeId;
    /**
     * When false, bar clicks are neither reported nor passed on.
     */
    private final boolean canClick;
    private final TTVfNative loader;
    private final RewardVideoAdListener listener;
    private TTRdVideoObject video;
    private String posId;
    /**
     * The activity playing the video; the TransActivity task sets it, and onClose clears it so the
     * activity is finished only once.
     */
    private Activity player;
    /**
     * Only the first click reported for a video is flagged as first; this is reset whenever a new
     * video is installed.
     */
    private boolean clickReported;

    public PangolinRewardVideoAd(Context context, String unitId, String codeId, boolean canClick, int timeoutMs,
                                 TTVfNative loader, RewardVideoAdListener listener) {
        super(timeoutMs, listener);
        this.appContext = context.getApplicationContext();
        this.unitId = unitId;
        this.codeId = codeId;
        this.canClick = canClick;
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    protected boolean loadAd(final String posId) {
        this.posId = posId;
        if (!TTVfSdk.isInitSuccess()) {
            AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20001, 0L);
            notifyLoadFail(-1, "tt error not init");
            // Returns true even though the load failed; the failure goes out through
            // notifyLoadFail.
            return true;
        }
        VfSlot slot = new VfSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920).setDownloadType(1).build();
        final long startTime = SystemClock.elapsedRealtime();
        loader.loadRdVideoVr(slot, new TTVfNative.RdVideoVfListener() {
            @Override
            public void onError(int code, String message) {
                AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, code,
                        SystemClock.elapsedRealtime() - startTime);
                notifyLoadFail(ErrorCodeMapper.mapErrorCode(code), "tt error:" + message);
            }

            @Override
            public void onRdVideoVrLoad(final TTRdVideoObject ad) {
                if (ad == null) {
                    AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20000,
                            SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFail(-1, "tt error with null response");
                    return;
                }
                AdReportManager.getInstance().reportLoadSuccess(unitId, "pangolin", posId,
                        SystemClock.elapsedRealtime() - startTime);
                // Posting to the main looper runs notifyLoadSuccess, and the Callable that
                // installs the listener and stores the video, on the main thread, whatever thread
                // the loader answered on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoadSuccess(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                // The listener is attached before the video is stored, so the
                                // stored video already reports through interaction.
                                ad.setFullScreenVideoAdInteractionListener(interaction);
                                clickReported = false;
                                video = ad;
                                return true;
                            }
                        });
                    }
                });
            }
        });
        return true;
    }

    private final TTFullVideoObject.FullVideoVsInteractionListener interaction =
            new TTFullVideoObject.FullVideoVsInteractionListener() {
        @Override
        public void onShow() {
            AdReportManager.getInstance().reportShow(unitId, "pangolin", posId, true);
            notifyShow();
        }

        @Override
        public void onVideoBarClick() {
            // Clicks after release, or on a unit that may not be clicked, are dropped without a
            // report.
            if (!canClick || getStatus() == STATUS_RELEASED) {
                return;
            }
            // With no stored video the interaction type falls back to 0 before
            // InteractionTypeMapper turns it into the report's fields.
            int type = video == null ? 0 : video.getInteractionType();
            AdReportManager.getInstance().reportClick(unitId, "pangolin", posId,
                    InteractionTypeMapper.reportType(type), InteractionTypeMapper.reportCode(type), !clickReported);
            clickReported = true;
            notifyClick();
        }

        @Override
        public void onVideoComplete() {
            if (getStatus() != STATUS_RELEASED && listener != null) {
                listener.onVideoComplete();
            }
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onClose() {
            AdReportManager.getInstance().reportClose(unitId, "pangolin", posId);
            notifyClose();
            // Finishing the host ends TransActivity when the video closes; clearing player means a
            // second onClose finishes nothing.
            if (player != null) {
                player.finish();
                player = null;
            }
        }
    };

    @Override
    protected boolean showAd(Activity activity) {
        // identityHashCode keeps two ads with the same codeId apart: code "c1" with hash 12345
        // gives the key "c1@12345".
        final String key = codeId + "@" + System.identityHashCode(this);
        // The task takes the video back out by this key, so the activity plays the video stored at
        // show time, even if the field changes later.
        VideoAdProxyUtils.addRewardVideoAd(key, video);
        // With no activity, TransActivity is started from the application context.
        TransActivity.start(activity == null ? appContext : activity, key, new TransActivity.Task() {
            @Override
            public void run(Activity host) {
                TTRdVideoObject ad = VideoAdProxyUtils.removeRewardVideoAd(key);
                // When nothing is stored under the key, the host activity is closed at once rather
                // than left empty.
                if (ad == null) {
                    host.finish();
                    return;
                }
                player = host;
                ad.showFullVideoVs(host);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        video = null;
    }
}
