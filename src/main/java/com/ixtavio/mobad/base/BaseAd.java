package com.ixtavio.mobad.base;

import android.app.Activity;

import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.adapter.callback.AdCallback;

/** A full-screen video ad: load(posId) asks loadAd, show(activity) asks showAd once loaded. */
public abstract class BaseAd extends AdBase implements InterstitialVideoAd {

    /**
     * @param timeoutMs how long a load may take
     */
    protected BaseAd(int timeoutMs, AdCallback callback) {
        super(timeoutMs, callback);
    }

    @Override
    public void load(String posId) {
        if (loading() && !loadAd(posId)) {
            notifyLoadFail(-1, "load not started");
        }
    }

    @Override
    public void show(Activity activity) {
        if (canShow()) {
            showAd(activity);
        }
    }

    protected abstract boolean loadAd(String posId);

    protected abstract boolean showAd(Activity activity);

    @Override
    public void destroy() {
        released();
    }
}
