/*
 * Drives an interstitial through AdBase. load() marks it loading, arms the timeout, calls doLoad
 * and fails at once if that returns false. show() calls doShow only when the status is loaded;
 * otherwise the listener gets onAdFailed(-2).
 */
package com.ixtavio.mobad.base;

import android.app.Activity;

import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;

/** An interstitial: load(posId) asks doLoad, show(activity) asks doShow once loaded. */
public abstract class BaseInterstitialAd extends AdBase implements InterstitialAd {

    /**
     * A timeoutMs of 0 or less leaves the load timer unset.
     */
    protected BaseInterstitialAd(int timeoutMs, InterstitialAdListener listener) {
        super(timeoutMs, listener);
    }

    @Override
    public void load(String posId) {
        if (loading() && !doLoad(posId)) {
            notifyLoadFail(-1, "load not started");
        }
    }

    @Override
    public void show(Activity activity) {
        if (canShow()) {
            doShow(activity);
        }
    }

    protected abstract boolean doLoad(String posId);

    protected abstract boolean doShow(Activity activity);

    @Override
    public void release() {
        released();
    }
}
