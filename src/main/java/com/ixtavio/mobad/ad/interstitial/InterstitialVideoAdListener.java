/*
 * Video interstitials get AdCallback, so they also report onVideoComplete.
 */
package com.ixtavio.mobad.ad.interstitial;

import com.ixtavio.mobad.adapter.callback.AdCallback;

public interface InterstitialVideoAdListener extends AdCallback {
}
