package com.torlavio.sdk.gg.oppo.v2;

import android.util.Log;

import com.torlavio.sdk.gg.oppo.foroppo.DynamicOppo;

/**
 * Native interstitial: a native template in the interstitial overlay, shown only when the dynamic
 * native-interstitial rule takes the chance.
 */
public class NativeIntersAd extends IntersAd {

	@Override
	protected void doShow() {
		DynamicOppo dynamic = DynamicOppo.getInstance();
		// Every show request counts towards the rule's start number.
		dynamic.dynamic_inters_show++;
		if (!dynamic.takeIntersDynamic()) {
			Log.d("MARSDK-AD", "NativeIntersAd not taken by the dynamic rule");
			onShow(false, null);
			return;
		}
		dynamic.dynamic_inters_lastTime = System.currentTimeMillis();
		super.doShow();
	}
}
