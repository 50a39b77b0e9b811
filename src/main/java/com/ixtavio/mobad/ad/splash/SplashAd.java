package com.ixtavio.mobad.ad.splash;

import android.view.View;

/** A splash that starts loading when it is created. */
public interface SplashAd {
    /** The splash, once loaded; null before. */
    View getView();

    void destroy();
}
