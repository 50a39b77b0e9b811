package com.torlavio.sdk.gg.oppo.v2;

/**
 * Big native ad: a native template shown full screen in the same overlay as the interstitial, and
 * hidden through hideNativeBig.
 */
public class NativeBigAd extends IntersAd {
}
