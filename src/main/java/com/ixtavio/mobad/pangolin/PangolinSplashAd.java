/*
 * Starts the network's splash load in its constructor and turns each outcome into an
 * AdReportManager report plus an AdBase notice, measuring cost from the request's start. On
 * success, the shared interaction listener is set on the ad, and its view is kept and, for an
 * Activity context, laid over the screen content. Shows and clicks are reported and forwarded.
 * Skip and time over both run end(), which reports the close, takes the view down and then
 * notifies close.
 */
package com.ixtavio.mobad.pangolin;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.TTSplashObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.ixtavio.mobad.ad.splash.ActivitySplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;
import com.ixtavio.mobad.base.AdBase;
import com.ixtavio.mobad.service.report.AdReportManager;

/**
 * A splash from the network. It loads as soon as it is made; made with an activity, it then
 * covers the activity's content until it is skipped or its time is over.
 */
public class PangolinSplashAd extends AdBase implements ActivitySplashAd {

    /**
     * Decides whether the splash is laid over an activity; any other context only keeps the view
     * for getView().
     */
    private final Context context;
    private final String unitId;
    private final String codeId;
    private View view;

    public PangolinSplashAd(Context context, String unitId, final String codeId, int timeoutMs,
                            SplashAdParams params, TTVfNative loader, SplashAdListener listener) {
        super(timeoutMs, listener);
        this.context = context;
        this.unitId = unitId;
        this.codeId = codeId;
        loading();
        // Without an initialised SDK no request is made: the failure is reported with -20001 and a
        // cost of 0, and the listener gets -1.
        if (!TTVfSdk.isInitSuccess()) {
            AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", codeId, -20001, 0L);
            notifyLoadFail(-1, "tt error not init");
            return;
        }
        // elapsedRealtime is monotonic, so the cost reported for either outcome is not skewed by
        // changes to the wall clock.
        final long startTime = SystemClock.elapsedRealtime();
        loader.loadSplashVs(new VfSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).build(),
                new TTVfNative.SplashVfListener() {
                    @Override
                    public void onError(int code, String message) {
                        report(code, startTime);
                        // The report keeps the network's own code, while the listener gets it
                        // mapped through ErrorCodeMapper.
                        notifyLoadFail(ErrorCodeMapper.mapErrorCode(code), "tt error:" + message);
                    }

                    @Override
                    public void onSplashVsLoad(TTSplashObject ad) {
                        // A null ad counts as a failure, reported as -20000 with the time taken.
                        if (ad == null) {
                            report(-20000, startTime);
                            notifyLoadFail(-1, "tt splash load empty");
                            return;
                        }
                        AdReportManager.getInstance().reportLoadSuccess(PangolinSplashAd.this.unitId, "pangolin",
                                codeId, SystemClock.elapsedRealtime() - startTime);
                        // Set before the view can be attached, so no interaction of the attached
                        // view is missed.
                        ad.setSplashInteractionListener(interaction);
                        // The view is kept and attached only when notifyLoadSuccess returns true;
                        // otherwise view stays null.
                        if (notifyLoadSuccess(null)) {
                            attach(ad.getSplashView());
                        }
                    }
                }, timeoutMs);
    }

    private void report(int code, long startTime) {
        AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", codeId, code,
                SystemClock.elapsedRealtime() - startTime);
    }

    private void attach(View splash) {
        view = splash;
        // Added with MATCH_PARENT as the last child of the activity's content area, so it fills
        // that area above the existing content.
        if (context instanceof Activity) {
            ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(splash,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private final TTSplashObject.SplashInteractionListener interaction = new TTSplashObject.SplashInteractionListener() {
        @Override
        public void onShow(View v, int type) {
            AdReportManager.getInstance().reportShow(unitId, "pangolin", codeId, true);
            notifyShow();
        }

        @Override
        public void onClicked(View v, int type) {
            AdReportManager.getInstance().reportClick(unitId, "pangolin", codeId,
                    InteractionTypeMapper.reportType(type), InteractionTypeMapper.reportCode(type), true);
            notifyClick();
        }

        @Override
        public void onSkip() {
            end();
        }

        @Override
        public void onTimeOver() {
            end();
        }
    };

    private void end() {
        AdReportManager.getInstance().reportClose(unitId, "pangolin", codeId);
        // destroy() runs before notifyClose, so the splash is off the screen by the time the
        // listener hears of the close.
        destroy();
        notifyClose();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void destroy() {
        released();
        // Removes the view only while it has a ViewGroup parent, so a repeated call or a
        // never-attached view changes nothing beyond released().
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
