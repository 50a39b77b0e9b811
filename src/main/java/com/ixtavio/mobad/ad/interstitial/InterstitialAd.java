package com.ixtavio.mobad.ad.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void load(String posId);

    /** Shows a loaded ad over the activity. */
    void show(Activity activity);

    int getAdType();

    void release();
}
