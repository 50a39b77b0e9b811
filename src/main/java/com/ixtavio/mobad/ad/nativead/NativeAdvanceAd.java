package com.ixtavio.mobad.ad.nativead;

/** Native ads the app lays out itself, from the NativeAdData the listener gets. */
public interface NativeAdvanceAd {
    void load(String posId);

    void destroy();
}
