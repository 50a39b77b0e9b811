package com.ixtavio.mobad.ad.splash;

import com.ixtavio.mobad.ad.AdListener;

/** onAdClose: the splash was skipped or its time ran out. */
public interface SplashAdListener extends AdListener {
}
