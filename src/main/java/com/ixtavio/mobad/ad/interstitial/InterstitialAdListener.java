/*
 * Interstitial events are the common AdListener events, with nothing added.
 */
package com.ixtavio.mobad.ad.interstitial;

import com.ixtavio.mobad.ad.AdListener;

public interface InterstitialAdListener extends AdListener {
}
