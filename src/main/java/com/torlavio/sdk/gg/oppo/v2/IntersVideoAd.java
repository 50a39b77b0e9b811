/*
 * Wraps the platform interstitial video ad: doLoad creates and loads a new instance on each call,
 * its callbacks report load, show and close results, and doShow plays the loaded instance.
 */
package com.torlavio.sdk.gg.oppo.v2;

import android.util.Log;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;

public class IntersVideoAd extends AdInst {
	private InterstitialVideoAd mInterstitialVideoAd;

	@Override
	protected void doInit() {
		super.doInit();
	}
	
	@Override
	protected void doLoad(String adId) {
		super.doLoad(adId);
		// The previous instance is destroyed, so only the object for the latest ad id stays alive.
		if (mInterstitialVideoAd != null) {
			mInterstitialVideoAd.destroyAd();
		}
		mInterstitialVideoAd = new InterstitialVideoAd(MARSDK.getInstance().getContext(), adId, new IInterstitialVideoAdListener() {
			//视频播放完成回调接口
			@Override
			public void onVideoPlayComplete() {
				Log.d("MARSDK-AD", "IntersVideoAd onVideoPlayComplete");
			}

			//广告准备完毕，可以投放
			@Override
			public void onAdReady() {
				Log.d("MARSDK-AD", "IntersVideoAd onAdReady");
				// Load success comes only from onAdReady; both onAdFailed overloads report
				// failure.
				onLoad(true, null);
			}

			//广告关闭回调
			@Override
			public void onAdClose() {
				Log.d("MARSDK-AD", "IntersVideoAd onAdClose");
				// Closing calls onHide directly instead of hide().
				onHide();
			}

			//广告点击回调接口
			@Override
			public void onAdClick() {
			}

			//广告加载失败回调接口
			@Override
			public void onAdFailed(String msg) {
				Log.e("MARSDK-AD", "IntersVideoAd load error msg：" + msg);
				onLoad(false, null);
			}

			//广告加载失败回调接口
			@Override
			public void onAdFailed(int code, String msg) {
				Log.e("MARSDK-AD", "IntersVideoAd load error msg：" + msg + " ,code:" + code);
				onLoad(false, null);
			}

			//广告曝光成功事件
			@Override
			public void onAdShow() {
				Log.d("MARSDK-AD", "IntersVideoAd onAdShow");
				// Show success comes from this exposure callback, not from doShow.
				onShow(true, null);
			}
		});
		mInterstitialVideoAd.loadAd();
	}
	
	@Override
	protected void doShow() {
		super.doShow();
		// Plays whichever instance the last doLoad created.
		mInterstitialVideoAd.showAd();
	}
	
	@Override
	protected void doHide() {
		super.doHide();
		MARSDK.getInstance().onResult(101, "0");
	}
}
