package com.ixtavio.mobad.ad.splash;

/** What the app sets for its splash. */
public class SplashAdConfig {
    public String title;
    public String desc;
    public BottomArea bottomArea;
    public SkipView customSkipView;
}
