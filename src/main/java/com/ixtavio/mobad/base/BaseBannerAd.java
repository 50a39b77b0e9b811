/*
 * Gives a banner no load timeout, because 0 leaves AdBase's timer unset. load() does nothing once
 * the ad is released and fails at once when startLoad returns false.
 */
package com.ixtavio.mobad.base;

import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;

/** A banner: load(posId) asks startLoad; each new creative reports loaded again. */
public abstract class BaseBannerAd extends AdBase implements BannerAd {

    protected BaseBannerAd(BannerAdListener listener) {
        super(0L, listener);
    }

    @Override
    public void load(String posId) {
        if (loading() && !startLoad(posId)) {
            notifyLoadFail(-1, "load not started");
        }
    }

    protected abstract boolean startLoad(String posId);

    /**
     * Has no setup check, so success is accepted whenever the status is still loading.
     */
    protected void notifyLoadSuccess() {
        notifyLoadSuccess(null);
    }

    @Override
    public void release() {
        released();
    }
}
