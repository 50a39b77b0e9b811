package com.ixtavio.mobad.ad.nativead;

/** A native ad kind some networks make; the Pangolin network makes none. */
public interface NativeExpressAd {
}
