package com.ixtavio.mobad.ad.splash;

/** A splash that, once loaded, shows itself over the activity it was created with. */
public interface ActivitySplashAd extends SplashAd {
}
