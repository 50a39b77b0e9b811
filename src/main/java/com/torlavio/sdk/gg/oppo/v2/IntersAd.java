/*
 * Shows a native template interstitial inside a full-screen overlay layout added to the SDK
 * activity. doInit inflates the overlay hidden, and doLoad requests a template ad whose first view
 * is rendered into the container while the overlay stays hidden. doShow then only makes the
 * overlay visible. The ad's close callback calls hide(), and doHide hides the overlay again and
 * re-applies the immersive flags.
 */
package com.torlavio.sdk.gg.oppo.v2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.gg.oppo.utils.StatusLan;

import java.util.List;

public class IntersAd extends AdInst {
	private NativeTempletAd interAd;
	private INativeTempletAdView iNativeTempletAdView;
	private ViewGroup templateContainer;
	private View nativeTemplateView;

	public IntersAd(){
		super();
		recordShowTimeSpace = 500;
	}

	@Override
	protected void doInit() {
		super.doInit();
		//如果已经存在，给删除掉
		if (nativeTemplateView != null && nativeTemplateView.getParent() != null){
			((ViewGroup)nativeTemplateView.getParent()).removeView(nativeTemplateView);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater layoutInflater = LayoutInflater.from(MARSDK.getInstance().getContext());
		// The layout and the container are found by name through getIdentifier; an absent name
		// yields 0, which inflate rejects.
		nativeTemplateView = layoutInflater.inflate(MARSDK.getInstance().getContext().getResources().getIdentifier("activity_inters_temp", "layout", MARSDK.getInstance().getContext().getPackageName()),null);
		MARSDK.getInstance().getContext().addContentView(nativeTemplateView,layoutParams);
		nativeTemplateView.setVisibility(View.GONE);
		// Clickable so that taps on the blank overlay are consumed instead of reaching views
		// beneath it.
		nativeTemplateView.setClickable(true);
		templateContainer = nativeTemplateView.findViewById(MARSDK.getInstance().getContext().getResources().getIdentifier("oppo_template_content", "id", MARSDK.getInstance().getContext().getPackageName()));
	}

	@Override
	protected void doLoad(String adId) {
		super.doLoad(adId);
		// Only one template ad object is kept; the previous one is destroyed before a new request.
		if (interAd != null) {
			interAd.destroyAd();
		}
		interAd = new NativeTempletAd(MARSDK.getInstance().getContext(), adId, null, new INativeTempletAdListener() {
			@Override
			public void onAdSuccess(List<INativeTempletAdView> iNativeTempletAdViewList) {
				Log.d("MARSDK-AD", "inters ad onAdReady");
				// An empty or null list is a failed load.
				if(iNativeTempletAdViewList != null && iNativeTempletAdViewList.size() > 0){
					// Success is reported before the view is rendered; a later render failure is
					// reported through onShow(false) instead.
					onLoad(true, null);
					if (iNativeTempletAdView != null) {
						// The previous template view is destroyed and the container emptied, so
						// the container holds only the first view of the newest list.
						iNativeTempletAdView.destroy();
					}
					if (templateContainer.getVisibility() != View.VISIBLE) {
						templateContainer.setVisibility(View.VISIBLE);
					}
					//如果已经存在，给删除掉
					if (templateContainer.getChildCount() > 0) {
						templateContainer.removeAllViews();
					}
					iNativeTempletAdView = iNativeTempletAdViewList.get(0);
					View adView = iNativeTempletAdView.getAdView();
					if (adView != null) {
						templateContainer.addView(adView);
						iNativeTempletAdView.render();
					}
				}else{
					onLoad(false, null);
				}
			}

			@Override
			public void onAdFailed(NativeAdError nativeAdError) {
				Log.e("MARSDK-AD", "inters ad onAdFailed." + "code:" + nativeAdError.getCode() + " msg:" + nativeAdError.getMsg());
				onLoad(false, null);
			}
			@Override
			public void onAdClick(INativeTempletAdView iNativeTempletAdView) {
				Log.d("MARSDK-AD", "inters ad onAdClick");
			}

			@Override
			public void onAdShow(INativeTempletAdView iNativeTempletAdView) {
				Log.d("MARSDK-AD", "inters ad onAdShow");
			}

			@Override
			public void onAdClose(INativeTempletAdView iNativeTempletAdView) {
				Log.d("MARSDK-AD", "inters ad closed");
				hide();
			}
			@Override
			public void onRenderSuccess(INativeTempletAdView iNativeTempletAdView) {
				Log.d("MARSDK-AD", "inter onRenderSuccess");
			}

			@Override
			public void onRenderFailed(NativeAdError nativeAdError,INativeTempletAdView iNativeTempletAdView) {
				Log.d("MARSDK-AD", "inter onRenderFailed. " + "code:" + nativeAdError.getCode() + " msg:" + nativeAdError.getMsg());
				onShow(false, null);
			}
		});
		interAd.loadAd();
	}

	@Override
	protected void doShow() {
		super.doShow();
		// Show success is reported here, when the overlay becomes visible, not from onAdShow.
		onShow(true, null);
		if (nativeTemplateView != null){
			nativeTemplateView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void doHide() {
		onHide();
		MARSDK.getInstance().onResult(101, "0");
		// Re-applies the immersive flags after the overlay is dismissed.
		StatusLan.hideStatusLan(MARSDK.getInstance().getContext());
		if (nativeTemplateView != null){
			nativeTemplateView.setVisibility(View.GONE);
		}
	}
}
