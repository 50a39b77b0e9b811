/*
 * Loads a full-screen video ad through the SDK's TTVfNative and adapts it to the BaseAd lifecycle.
 * loadAd checks that the SDK is initialised, builds a VfSlot, requests the ad and reports load
 * time to AdReportManager. A loaded ad goes, on the main thread, into notifyLoadSuccess wrapped in
 * a Callable from createSetup. Only when that Callable runs does the interaction listener get
 * attached and the ad get stored in fullVideoAd, which showAd needs. destroy clears it, and the
 * listener's click and completion handlers then drop events.
 */
package com.ixtavio.mobad.pangolin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.bykv.vk.openvk.TTFullVideoObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.mobad.adapter.callback.AdCallback;
import com.ixtavio.mobad.base.BaseAd;
import com.ixtavio.mobad.service.report.AdReportManager;

import java.util.concurrent.Callable;

public class PangolinFullVideoAd extends BaseAd {

	private static final String TAG = PangolinFullVideoAd.class.getSimpleName();
	private Context context;
	private String unitId;
	private String codeId;
	private final boolean landscape;
	private TTVfNative vfNative;
	private TTFullVideoObject fullVideoAd;
	private AdCallback adListener;

	/**
	 * The returned Callable does the setup lazily: until call() runs, fullVideoAd keeps its
	 * previous value and no interaction listener is attached to this ad.
	 */
	private Callable<Boolean> createSetup(final TTFullVideoObject ad, final String posId){
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception{
				// Reset so that the first click on this newly set-up ad is reported as a first
				// click.
				clickReported = false;
				// 设置广告互动监听回调

				ad.setFullScreenVideoAdInteractionListener(new TTFullVideoObject.FullVideoVsInteractionListener() {
					@Override
					public void onClose() {
						LogTool.debug(TAG, "TTInterstitialVideoAd onAdClose");
						AdReportManager.getInstance().reportClose(unitId, "pangolin", posId);
						notifyClose();
					}

					@Override
					public void onShow() {
						LogTool.debug(TAG, "TTInterstitialVideoAd onAdShow");
						AdReportManager.getInstance().reportShow(unitId, "pangolin", posId, true);
						notifyShow();
					}

					@Override
					public void onVideoBarClick() {
						LogTool.debug(TAG,"TTInterstitialVideoAd onAdVideoBarClick");
						// Reads the field rather than the captured ad, so a click arriving after
						// destroy() has nulled the field is dropped by the check below.
						TTFullVideoObject currentAd = fullVideoAd;
						// After destroy() clicks are ignored entirely: nothing is reported and no
						// listener is notified.
						if (getStatus() == STATUS_RELEASED) {
							return;
						}
						if (currentAd == null) {
							return;
						}

						// The last argument is true only for the first click since setup; a second
						// click on the same ad passes false.
						AdReportManager.getInstance().reportClick(unitId, "pangolin", posId,
								InteractionTypeMapper.reportType(currentAd.getInteractionType()),
								InteractionTypeMapper.reportCode(currentAd.getInteractionType()), !clickReported);
						clickReported = true;
						// The report is sent immediately, while notifyClick runs later on the main
						// thread through mainHandler.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyClick();
							}
						});
					}
					@Override
					public void onVideoComplete() {
						LogTool.debug(TAG, "TTInterstitialVideoAd onVideoComplete");
						// Completion is ignored after destroy(), matching the click handler.
						if (getStatus() == STATUS_RELEASED) {
							return;
						}
						if (adListener != null) {
							adListener.onVideoComplete();
						}
					}
					@Override
					public void onSkippedVideo() {
						LogTool.debug(TAG, "TTInterstitialVideoAd onSkippedVideo");
					}
				});

				ad.setShowDownLoadBar(true);
				// Stored only after the listener is attached, so showAd never displays an ad
				// without its callbacks.
				PangolinFullVideoAd.this.fullVideoAd = ad;
				return true;
			}
		};
	}
	/**
	 * Only the application context is kept, and mainHandler is bound to its main looper.
	 */
	public PangolinFullVideoAd(Activity context, String unitId, String codeId, boolean landscape, int timeoutMs, TTVfNative vfNative, AdCallback adListener) {
		super(timeoutMs,adListener);
		this.context = context.getApplicationContext();
		this.unitId = unitId;
		this.codeId = codeId;
		this.landscape = landscape;
		this.vfNative = vfNative;
		this.adListener = adListener;
		mainHandler = new Handler(this.context.getMainLooper());
	}

	/**
	 * Used only to post notifyClick to the main thread.
	 */
	private Handler mainHandler;
	/**
	 * Shared between createSetup, which resets it, and the click handler, which sets it after the
	 * first report.
	 */
	private boolean clickReported = false;

	/**
	 * Posts to the main looper so notifyLoadSuccess is always called on the main thread, whatever
	 * thread the SDK load callback used.
	 */
	private void setupFullVideoAd(final TTFullVideoObject fullVideoAd, final String posId){
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyLoadSuccess(createSetup(fullVideoAd, posId));
			}
		});
	}

	@Override
	public int getAdType() {
		return 0;
	}

	@Override
	public void destroy() {
		super.destroy();
		// With the field null, a later onVideoBarClick returns at its null check instead of
		// reporting.
		fullVideoAd = null;
	}

	@Override
	protected boolean showAd(Activity activity) {
		// A null activity returns false and shows nothing; otherwise fullVideoAd must already have
		// been set by the setup Callable.
		if (activity == null) {
			LogTool.debug(TAG, "doShow but null activity");
			return false;
		}

		fullVideoAd.showFullVideoVs(activity);
		return true;
	}

	@Override
	protected boolean loadAd(final String posId) {
		// Without SDK initialisation no request is made: a failure is reported with a fixed code
		// and zero elapsed time. The method still returns true, so true does not mean the request
		// was sent.
		if (!TTVfSdk.isInitSuccess()) {
			AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20001, 0L);
			notifyLoadFail(-1, "tt error not init");
			return true;
		}
		// Orientation is 1 for landscape and 2 otherwise; image size and download type are fixed.
		VfSlot slot = new VfSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setDownloadType(1)
				.setOrientation(landscape ? 1 : 2)
				.build();
		// elapsedRealtime is monotonic, so latency is unaffected by clock changes: a request at
		// 5000 ms and a load at 5800 ms reports 800.
		final long requestTime = SystemClock.elapsedRealtime();
		vfNative.loadFullVideoVs(slot, new TTVfNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				LogTool.debug(TAG, "TTInterstitialVideoAd onError msg=" + message);
				AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, code, SystemClock.elapsedRealtime()-requestTime);
				// The raw SDK code is reported, while the listener receives the mapped code and
				// the general failure path.
				notifyLoadFail(ErrorCodeMapper.mapErrorCode(code), "tt error:" + message );
			}

			@Override
			public void onFullVideoVsLoad(TTFullVideoObject ad) {

				LogTool.debug(TAG, "TTInterstitialVideoAd onFullScreenVideoAdLoad");
				// A null ad counts as a load failure with its own fixed code rather than reaching
				// setup.
				if(ad == null){
					AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20000, SystemClock.elapsedRealtime()-requestTime);
					notifyLoadFail(-1, "tt error with null response");
					return;
				}
				// Latency is measured here, before the main-thread setup that follows.
				AdReportManager.getInstance().reportLoadSuccess(unitId, "pangolin", posId, SystemClock.elapsedRealtime()-requestTime);
				setupFullVideoAd(ad, posId);
			}

			@Override
			public void onFullVideoCached() {
				LogTool.debug(TAG, "TTInterstitialVideoAd onFullScreenVideoCached");
			}

			@Override
			public void onFullVideoCached(TTFullVideoObject ttFullVideoObject) {
				LogTool.debug(TAG, "TTInterstitialVideoAd onFullScreenVideoCached");
			}
		});

		return true;
	}
}
