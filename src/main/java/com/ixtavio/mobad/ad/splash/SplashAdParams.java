package com.ixtavio.mobad.ad.splash;

public class SplashAdParams {
    /** Milliseconds to wait for the splash. */
    public int timeout = 3000;
}
