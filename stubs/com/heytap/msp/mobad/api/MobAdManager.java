// Stand-in for the ad network SDK's MobAdManager (an ad service, not served; not rebuilt): remembers the app id it is
// initialised with; ads load only after that.
package com.heytap.msp.mobad.api;

import android.content.Context;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();
    private String appId;

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
