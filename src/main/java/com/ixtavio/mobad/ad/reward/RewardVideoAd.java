package com.ixtavio.mobad.ad.reward;

import android.app.Activity;

public interface RewardVideoAd {
    void load(String posId);

    /** Plays a loaded ad in a see-through activity of its own, started from the given one. */
    void show(Activity activity);

    int getAdType();

    void destroy();
}
