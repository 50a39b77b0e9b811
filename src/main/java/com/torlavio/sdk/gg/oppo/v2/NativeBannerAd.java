/*
 * Shows a self-rendered native banner, built from one ad item's icon, image, title, description
 * and logo, inside a full-screen overlay layout. Two NativeAd objects are kept: the main one,
 * whose item is shown, and a backup that doShow preloads from genNextAdId() when no backup item is
 * held. doLoad and show() promote a ready backup item and its ad object to main without a network
 * request, so a failed or invalid main ad can be replaced at once. Touches on the banner report
 * clicks and upward swipes, and the close button hides the overlay.
 */
package com.torlavio.sdk.gg.oppo.v2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.gg.MARGgPlatform;
import com.torlavio.sdk.utils.ResourceHelper;

import java.util.List;

public class NativeBannerAd extends AdInst {

	private NativeAd mNativeBannerAd;
	/**
	 * adItem is the item that doShow renders; adItemBak is a preloaded item waiting to be
	 * promoted.
	 */
	private INativeAdData adItem,adItemBak;
	protected AQuery mAQuery;
	private ViewGroup mBannerAdView;
	/**
	 * Owns adItemBak until takeOverBakAd moves it into mNativeBannerAd.
	 */
	private NativeAd mNativeBannerAdObjBak;
	private View view;

	/**
	 * Touch-down and latest-move coordinates, used to detect an upward swipe.
	 */
	float posX = 0,posY = 0;
	float curPosX = 0,curPosY = 0;
	private int autoReloadTicker = 0;
	public NativeBannerAd(){
		super();
		recordShowTimeSpace = 1000;
	}

	@Override
	protected void doInit() {
		super.doInit();
		Activity activity = MARSDK.getInstance().getContext();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		view = layoutInflater.inflate(activity.getResources().getIdentifier("activity_native_banner", "layout", activity.getPackageName()),null);
		activity.addContentView(view,layoutParams);

		mBannerAdView = view.findViewById(activity.getResources().getIdentifier("mar_banner_layout", "id", activity.getPackageName()));

		mAQuery = new AQuery(activity);

		// The overlay is already attached, so the activity lookup finds the streamer inside it;
		// its background must be an AnimationDrawable or the cast throws.
		ImageView streamer = activity.findViewById(activity.getResources().getIdentifier("mar_banner_streamer", "id", activity.getPackageName()));
		if (streamer != null) {
			AnimationDrawable streamerAnimation = (AnimationDrawable) streamer.getBackground();
			streamerAnimation.start();
		}
		view.setVisibility(View.GONE);
	}

	@Override
     protected void doLoad(String adId) {
		// A held backup item is promoted and reported as loaded at once, without a request and
		// without calling super.doLoad.
		if(adItemBak!=null) {
			adItem = adItemBak;
			adItemBak = null;
			takeOverBakAd();
			onLoad(true,null);
			return;
		}
		
		// Destroying the previous object leaves only one main request alive.
		if (mNativeBannerAd != null) mNativeBannerAd.destroyAd();
		mNativeBannerAd = new NativeAd(MARSDK.getInstance().getContext(), adId,new INativeAdListener(){
			@Override
			public void onAdSuccess(List<INativeAdData> nativeResponses) {
				Log.d("MARSDK-AD", "NativeBannerAd onAdSuccess. adNum:" + (nativeResponses == null ? 0 : nativeResponses.size()));
				if(nativeResponses!=null &&nativeResponses.size()>0) {
					// Only the first returned item is used; an empty or null list counts as a
					// failed load, as does onAdError.
					adItem = nativeResponses.get(0);
					onLoad(true,null);
				}else{
					onLoad(false,null);
				}
			}

			@Override
			public void onAdFailed(NativeAdError nativeAdError) {
				Log.e("MARSDK-AD", "NativeBannerAd onAdFailed. " + "code:" + nativeAdError.getCode() + " msg:" + nativeAdError.getMsg());
				onLoad(false,null);
			}

			@Override
			public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
				Log.e("MARSDK-AD", "NativeBannerAd onAdError. " + "code:" + nativeAdError.getCode() + " msg:" + nativeAdError.getMsg());
				onLoad(false,null);
			}
		});
		mNativeBannerAd.loadAd();
     }

	protected void doLoadBak() {
		// Any earlier backup object is destroyed first, so a call made while a backup request is
		// still pending discards that object and starts another.
		if (mNativeBannerAdObjBak != null) mNativeBannerAdObjBak.destroyAd();
		mNativeBannerAdObjBak = new NativeAd(MARSDK.getInstance().getContext(), genNextAdId(),new INativeAdListener(){
			@Override
			public void onAdSuccess(List<INativeAdData> nativeResponses) {
				Log.d("MARSDK-AD", "mNativeBannerAdObjBak onAdSuccess. adNum:" + (nativeResponses == null ? 0 : nativeResponses.size()));
				if(nativeResponses!=null &&nativeResponses.size()>0) {
					// Success only stores the item and does not call onLoad; failures are only
					// logged, leaving adItemBak null so that the next doShow tries again.
					adItemBak = nativeResponses.get(0);
				}
			}

			@Override
			public void onAdFailed(NativeAdError nativeAdError) {
				Log.e("MARSDK-AD", "mNativeBannerAdObjBak onAdFailed. " + "code:" + nativeAdError.getCode() + " msg:" + nativeAdError.getMsg());
			}

			@Override
			public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
				Log.e("MARSDK-AD", "mNativeBannerAdObjBak onAdError. " + "code:" + nativeAdError.getCode() + " msg:" + nativeAdError.getMsg());
			}
		});
		mNativeBannerAdObjBak.loadAd();
	}

     @Override
     protected void doShow() {
		super.doShow();
		Activity activity = MARSDK.getInstance().getContext();
				if (adItem != null && adItem.isAdValid() && view != null) {

					if (adItem.getIconFiles() != null && adItem.getIconFiles().size() > 0) {
						loadImage(activity, adItem.getIconFiles().get(0).getUrl(), mBannerAdView.findViewById(activity.getResources().getIdentifier("mar_banner_img", "id", activity.getPackageName())), ResourceHelper.getResource(activity, "R.mipmap.ic_launcher"));
					}
					// The icon and the main image both target mar_banner_img; Glide replaces a
					// view's pending request, so the main image wins when both exist.
					if (adItem.getImgFiles() != null && adItem.getImgFiles().size() > 0) {
						loadImage(activity, adItem.getImgFiles().get(0).getUrl(), mBannerAdView.findViewById(activity.getResources().getIdentifier("mar_banner_img", "id", activity.getPackageName())), ResourceHelper.getResource(activity, "R.mipmap.ic_launcher"));
					}

					if (adItem.getTitle() != null) {
						mAQuery.id(activity.getResources().getIdentifier("mar_banner_title", "id", activity.getPackageName())).text(adItem.getTitle());
					}
					if (adItem.getDesc() != null) {
						mAQuery.id(activity.getResources().getIdentifier("mar_banner_desc", "id", activity.getPackageName())).text(adItem.getDesc());
					}
					if (adItem.getLogoFile() != null) {
						loadImage(activity, adItem.getLogoFile().getUrl(), mBannerAdView.findViewById(activity.getResources().getIdentifier("mar_banner_logo", "id", activity.getPackageName())), ResourceHelper.getResource(activity, "R.mipmap.mar_banner_logo"));
					}

					mBannerAdView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("MARSDK", "NativeBannerAd  onClick mBannerAdView");
							// The whole banner and the button both report the click against the
							// banner container.
							adItem.onAdClick(mBannerAdView);
						}
					});
					mAQuery.id(activity.getResources().getIdentifier("mar_banner_btn", "id", activity.getPackageName())).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("MARSDK", "NativeBannerAd onClick install_btn");
							adItem.onAdClick(mBannerAdView);
						}
					});
					mAQuery.id(activity.getResources().getIdentifier("mar_banner_close", "id", activity.getPackageName())).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("MARSDK", "NativeBannerAd  onClick native_close");
							hide();
						}
					});


					// 向上滑动时检查原生横幅
					mBannerAdView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									posX = event.getX();
									posY = event.getY();
									// Resetting curPosY at touch-down makes a tap without movement
									// measure zero, so it does not count as a swipe.
									curPosY = posY;
									break;
								case MotionEvent.ACTION_MOVE:
									curPosX = event.getX();
									curPosY = event.getY();
									break;
								// The UP event's own position is not read; the last MOVE position
								// is compared instead. For example, down at y=120 and a last move
								// at y=100 gives -20, which triggers checkBannerNative.
								case MotionEvent.ACTION_UP:
									// Upward swipe of over 3 px, since Y decreases upward.
									if (curPosY - posY < 0 && Math.abs(curPosY - posY) > 3) {
										posY = 0;
										curPosY = 0;
										MARGgPlatform.getInstance().checkBannerNative();
									}
									break;
							}
							// Returning false leaves the event unconsumed, so the click listeners
							// still fire.
							return false;
						}
					});

					// The impression is reported to the ad item against the banner container
					// before the overlay is made visible.
					adItem.onAdShow(mBannerAdView);
					onShow(true,null);
					view.setVisibility(View.VISIBLE);
				} else {
					// A missing or invalid item is given up, so the next show takes the backup.
					loadState = LoadState.NONE;
					onShow(false,null);
				}

		// Runs after both branches, so a backup is requested after every show unless a backup item
		// is already held.
		if (adItemBak == null) {
			doLoadBak();
		}

     }
	
	@Override
	public void show() {
		// A backup can rescue a show when the main ad is not loaded, for example after the else
		// branch in doShow has reset loadState to NONE.
		if(loadState != LoadState.LOADED && adItemBak!=null) {
			loadState = LoadState.LOADED;
			adItem = adItemBak;
			adItemBak = null;
			takeOverBakAd();
		}
		super.show();
	}

	/**
	 * The backup's ad object lives as long as its item is in use, so it replaces the main one.
	 */
	private void takeOverBakAd() {
		if (mNativeBannerAd != null) mNativeBannerAd.destroyAd();
		mNativeBannerAd = mNativeBannerAdObjBak;
		mNativeBannerAdObjBak = null;
	}



	@Override
     public void hide() {
		// Does not call super.hide(); it reports onHide itself and then hides the overlay.
		onHide();
		if(view != null){
			view.setVisibility(View.GONE);
		}
    }

	public void loadImage(Activity activity, String url, ImageView imageView, int imgID){
		// The same resource serves as both placeholder and error image, so a failed URL leaves the
		// default image showing.
		Glide.with(activity).load(url).error(imgID).placeholder(imgID).into(imageView);
	}

}
