package com.ixtavio.mobad.ad.splash;

import android.view.View;

/** The app's own view shown under a portrait splash, e.g. its logo. */
public interface BottomArea {
    View getView();
}
