/*
 * Banner ad built on the library's BannerAd. doLoad replaces any previous BannerAd with a new one
 * for the given ID, keeps its view and reports readiness or failure through onLoad. doShow places
 * that view in a container positioned by showPos. doHide only hides the container, so setShowPos
 * must be called before doShow to take effect.
 */
package com.torlavio.sdk.gg.oppo.v2;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.utils.MARGgUtils;

public class SystemBannerAd extends AdInst {
    private BannerAd bannerAd;

    private View adView;
    private ViewGroup bannerAdContainer;
    private int showPos = 0;
    private int autoReloadTicker = 0;

    public SystemBannerAd(){
        recordShowTimeSpace = 10 * 1000;
    }

    @Override
    protected void doInit() {
        super.doInit();
    }

    @Override
    protected void doLoad(final String adID) {
        super.doLoad(adID);

        Activity activity = MARSDK.getInstance().getContext();
        // Destroys the previous ad so only one BannerAd is held across reloads.
        if (bannerAd != null) bannerAd.destroyAd();
        bannerAd = new BannerAd(activity, adID);
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            @Deprecated
            public void onAdFailed(String errMsg) {

            }

            @Override
            public void onAdFailed(int errCode, String errMsg) {
                // Only this two-argument overload reports failure; the deprecated one does
                // nothing.
                Log.e("MARSDK-AD", "SystemBannerAd onAdFailed2. code:" + errCode + " msg:" + errMsg);
                onLoad(false, null);
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdReady() {
                onLoad(true, null);
            }

            @Override
            public void onAdClose() {
                // A close from inside the ad goes through the inherited hide() path, like a hide
                // requested by the game.
                hide();
            }
        });
        // The view is taken before loadAd, and doShow attaches this same view object.
        adView = bannerAd.getAdView();
        // Empties the old container so the destroyed ad's view is no longer on screen.
        if(bannerAdContainer != null) bannerAdContainer.removeAllViews();
        bannerAd.loadAd();
    }

    @Override
    protected void doShow() {
        super.doShow();
        // Success is reported before the view is attached, even when adView is null.
        onShow(true, null);

        Activity activity = MARSDK.getInstance().getContext();
        if(bannerAdContainer != null) bannerAdContainer.removeAllViews();
        // Each show builds a new container at showPos (0 unless set), after emptying the previous
        // one.
        bannerAdContainer = MARGgUtils.generateBannerViewContainer(activity, showPos);
        if (adView != null) bannerAdContainer.addView(adView);
    }

    @Override
    public void setShowPos(int showPos) {
        this.showPos = showPos;
    }

    @Override
    protected void doHide() {
        super.doHide();
        // Leaves the ad and view alive; the next doShow empties this container and builds a new
        // one.
        if (bannerAdContainer != null)
            bannerAdContainer.setVisibility(View.GONE);

        onHide();
    }


}
