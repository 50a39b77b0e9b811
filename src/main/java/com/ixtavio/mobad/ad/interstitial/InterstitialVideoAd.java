package com.ixtavio.mobad.ad.interstitial;

import android.app.Activity;

public interface InterstitialVideoAd {
    void load(String posId);

    /** Plays a loaded ad over the activity. */
    void show(Activity activity);

    int getAdType();

    void destroy();
}
