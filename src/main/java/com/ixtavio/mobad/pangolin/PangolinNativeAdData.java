/*
 * The host first calls bindClickViews, which records the container and registers the click views
 * with the SDK. It then calls bindMediaView, which needs that container: it adds the media view to
 * the accumulated clickable list, re-registers everything, attaches a video listener and moves the
 * SDK's ad view into the media frame. One shared interactionListener handles SDK show and click
 * events. It reports the show once and flags the first click, then forwards both to the
 * AdClickListener. Text getters read straight from ttVfObject, while icon and image lists are
 * converted on first successful read and cached.
 */
package com.ixtavio.mobad.pangolin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bykv.vk.openvk.TTImage;
import com.bykv.vk.openvk.TTNtObject;
import com.bykv.vk.openvk.TTVfObject;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.mobad.adapter.nativead.AdClickListener;
import com.ixtavio.mobad.adapter.nativead.AdEventListener;
import com.ixtavio.mobad.adapter.nativead.AdImageImpl;
import com.ixtavio.mobad.adapter.nativead.ImageInfo;
import com.ixtavio.mobad.adapter.nativead.NativeAdData;
import com.ixtavio.mobad.service.report.AdReportManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one TTVfObject as a NativeAdData: exposes its texts and images, binds the media and click
 * views, and reports impressions and clicks.
 */
public class PangolinNativeAdData implements NativeAdData {

    private final static String TAG = "TTNativeAdData";

    private AdEventListener adEventListener;
    private FrameLayout mediaView;
    private TTVfObject ttVfObject;
    private View adView;
    /**
     * Guards onShow so the impression is reported and forwarded only once per instance.
     */
    private boolean adExposed = false;
    /**
     * Once set, later clicks are still reported, with the first-click flag false, but are no
     * longer forwarded.
     */
    private boolean clickHandled = false;
    private AdClickListener clickListener;
    private ImageInfo coverImage;
    private FrameLayout mediaContainer;
    private String unitId;
    private String posId;
    private List<ImageInfo> imageList;
    private List<ImageInfo> iconImages;
    /**
     * Grows across bindClickViews calls and gains the media view; the SDK receives it as both the
     * click list and the creative list.
     */
    private List<View> clickableViews = new ArrayList<>();

    public PangolinNativeAdData(TTVfObject ttVfObject, String unitId, ImageInfo coverImage, String posId) {
        this.ttVfObject = ttVfObject;
        this.coverImage = coverImage;
        this.unitId = unitId;
        this.posId = posId;
    }

    @Override
    public String getAdMark() {
        return "";
    }

    @Override
    public String getTitle() {
        return ttVfObject.getTitle();
    }

    /**
     * Null input gives null and an empty list gives an empty list; each TTImage becomes an
     * AdImageImpl carrying only its URL.
     */
    private List<ImageInfo> convertImages(List<TTImage> nativeImages) {
        if (nativeImages == null) {
            return null;
        }
        List<ImageInfo> target = new ArrayList<>();
        for (TTImage image : nativeImages) {
            target.add(new AdImageImpl(image.getImageUrl(), ""));
        }
        return target;
    }

    @Override
    public void bindMediaView(Context context, FrameLayout mediaView, AdEventListener adEventListener) {
        // A null listener keeps any listener set by an earlier call.
        if (adEventListener != null) {
            this.adEventListener = adEventListener;
        }
        // mediaContainer is set only by bindClickViews, so calling this first fails with 10210,
        // posted to the main thread.
        if (mediaView == null || this.mediaContainer == null) {
            notifyFailed(10210, "MediaView constainer is null");
            return;
        }
        if (null == ttVfObject) {
            return;
        }

        // The media view is added once even across repeated binds, then the container is
        // re-registered with the full list so the media view also triggers creative clicks.
        if (clickableViews != null) {
            if (!clickableViews.contains(mediaView)) {
                clickableViews.add(mediaView);
            }
            ttVfObject.registerViewForInteraction(mediaContainer, clickableViews, clickableViews, interactionListener);
        }

        this.mediaView = mediaView;
        // Each callback reads the adEventListener field when the event fires, so a later bind with
        // a new listener redirects video events.
        ttVfObject.setVideoListener(new TTVfObject.VideoVfListener() {

            @Override
            public void onVideoLoad(TTVfObject ad) {
                LogTool.debug(TAG, "TTNativeAdData onVideoLoad");
            }

            @Override
            public void onVideoError(int code, int extra) {
                LogTool.debug(TAG, "TTNativeAdData onVideoError");
                if (PangolinNativeAdData.this.adEventListener != null) {
                    // The message carries the mapped code and the SDK's extra integer.
                    PangolinNativeAdData.this.adEventListener.onError(ErrorCodeMapper.mapErrorCode(code), "tt errorCode:" + ErrorCodeMapper.mapErrorCode(code) + ",error msg:" + extra);
                }
            }

            @Override
            public void onVideoStartPlay(TTVfObject ad) {
                LogTool.debug(TAG, "TTNativeAdData onVideoAdStartPlay");
                if (PangolinNativeAdData.this.adEventListener != null) {
                    PangolinNativeAdData.this.adEventListener.onVideoStart();
                }
            }

            @Override
            public void onVideoContinuePlay(TTVfObject ad) {
                LogTool.debug(TAG, "TTNativeAdData onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                LogTool.debug(TAG, "TTNativeAdData onProgressUpdate");
            }

            @Override
            public void onVideoComplete(TTVfObject ad) {
                LogTool.debug(TAG, "TTNativeAdData onVideoAdComplete");
                if (PangolinNativeAdData.this.adEventListener != null) {
                    PangolinNativeAdData.this.adEventListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoPaused(TTVfObject ad) {
                LogTool.debug(TAG, "TTNativeAdData onVideoAdPaused");
            }
        });

        // With no ad view, mediaView is left unchanged, though the listeners above are already
        // attached.
        this.adView = this.ttVfObject.getAdView();
        if(null == adView){
            return;
        }
        // An ad view already in mediaView is left in place; one held by another parent is detached
        // first, since Android rejects adding a view that still has a parent.
        if (adView.getParent() != null) {
            if (mediaView == adView.getParent()) {
                return;
            }
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears any earlier content so the ad view is the frame's only child.
        mediaView.removeAllViews();
        mediaView.addView(adView);
    }

    @Override
    public void removeMediaView() {
        // Only detaches the ad view; SDK click registration and listeners stay in place.
        if (this.mediaView != null && this.adView != null) {
            this.mediaView.removeView(this.adView);
        }
    }

    @Override
    public void bindClickViews(Context context, FrameLayout container, List<View> clickViews) {
        // Null arguments are ignored without recording the container, so a later bindMediaView
        // still fails.
        if (null == container || null == clickViews) {
            return;
        }
        LogTool.debug(TAG, "bind to view");
        this.clickableViews.addAll(clickViews);
        mediaContainer = container;
        // This registration uses only the views passed now; bindMediaView re-registers with the
        // accumulated list.
        this.ttVfObject.registerViewForInteraction(mediaContainer, clickViews, clickViews, interactionListener);
    }

    private TTNtObject.AdInteractionListener interactionListener = new TTNtObject.AdInteractionListener() {
        @Override
        public void onClicked(View view, TTNtObject adObject) {
            // Plain clicks only log; reporting and forwarding happen in onCreativeClick.
            LogTool.debug(TAG, "TTNativeAdData onAdClicked");

        }

        @Override
        public void onCreativeClick(View view, TTNtObject adObject) {
            LogTool.debug(TAG, "TTNativeAdData onAdCreativeClick");
            AdReportManager.getInstance().reportClick(unitId, "pangolin", posId,
                    InteractionTypeMapper.reportType(adObject.getInteractionType()),
                    InteractionTypeMapper.reportCode(adObject.getInteractionType()), !clickHandled);
            // clickHandled is set only when a listener exists, so clicks before setClickListener
            // keep being reported as first clicks.
            if (clickListener != null && !clickHandled) {
                clickHandled = true;
                if (view != null) {
                    // With a view, the callback is posted to its context's main looper; with a
                    // null view it runs directly on the calling thread.
                    new Handler(view.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listener may be replaced or cleared before
                            // the posted task runs.
                            if (clickListener != null) {
                                clickListener.onAdClick();
                            }
                        }
                    });
                } else {
                    clickListener.onAdClick();
                }
            }

        }

        @Override
        public void onShow(TTNtObject adObject) {
            LogTool.debug(TAG, "TTNativeAdData onAdShow");
            if (!adExposed) {
                // Inside this guard the first-show flag passed is always true.
                AdReportManager.getInstance().reportShow(unitId, "pangolin", posId, !adExposed);
                adExposed = true;
                if (clickListener != null) {
                    clickListener.onAdShow();
                }
            }
        }
    };

    private void notifyFailed(final int errorCode, String errorMsg) {
        // A null message reaches the listener as an empty string but is logged as "null".
        final String errMsg = errorMsg == null ? "" : errorMsg;
        final String tip = "notifyOnAdFailed code=" + errorCode + ",msg=" + (errorMsg != null ? errorMsg : "null");
        LogTool.debug(TAG, tip);
        if (adEventListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the task runs, so a listener replaced in the meantime
                    // receives the error.
                    adEventListener.onError(errorCode, errMsg);
                }
            });
        }
    }

    @Override
    public void setClickListener(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public String getDescription() {
        return ttVfObject.getDescription();
    }

    @Override
    public List<ImageInfo> getIconList() {
        // Cached after the first read; if the ad has no icon the result stays null and is checked
        // again on the next call.
        if(iconImages != null){
            return iconImages;
        }
        if(ttVfObject.getIcon() != null){
            iconImages = new ArrayList<>();
            iconImages.add(new AdImageImpl(ttVfObject.getIcon().getImageUrl(),""));
        }
        return iconImages;
    }

    @Override
    public List<ImageInfo> getImageList() {
        if(imageList != null){
            return imageList;
        }
        // A null conversion is not cached, so later calls retry it.
        imageList = convertImages(ttVfObject.getImageList());
        return imageList;
    }

    @Override
    public int getImageMode() {
        // SDK values 2, 3, 4 and 5 map to 7, 6, 8 and 13, and any other value to 0; isVideoAd
        // tests for 13.
        switch (ttVfObject.getImageMode()) {
            case 2:
                return 7;
            case 3:
                return 6;
            case 4:
                return 8;
            case 5:
                return 13;
            default:
                return 0;
        }
    }

    @Override
    public boolean isVideoAd() {
        return getImageMode() == 13;
    }

    @Override
    public int getVideoDuration() {
        // The SDK value is multiplied by 1000 and truncated: 15.5 gives 15500.
        return (int) (ttVfObject.getVideoDuration() * 1000.0);
    }

    @Override
    public String getButtonText() {
        return ttVfObject.getButtonText();
    }

    @Override
    public ImageInfo getCoverImage() {
        return coverImage;
    }
}
