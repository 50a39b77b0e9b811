/*
 * Builds and runs a splash ad screen: a white container that holds an optional bottom area, an
 * overlay with the media view (image, graphic-mix or video) and widgets, and a skip view. The
 * constructor builds the container and overlay, and the caller then sets the ad listener and calls
 * createSplash with the data and an optional player. When the container reaches a window,
 * SplashViewListener plays any cached video, assembles the views through show(), starts a
 * one-second countdown on the main handler and reports the ad as shown. A skip, a permitted click,
 * a video error or the end of the countdown stops the countdown, and each of these paths except
 * the click then reports the ad as closed. The countdown, the videoError flag, the volume state
 * and mediaView are shared between the view callbacks, the player callback and the countdown task.
 */
package com.ixtavio.mobad.splash.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.device.audio.AudioTool;
import com.ixtavio.cmn.an.device.screen.ScreenTool;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.res.image.ImageLoader;
import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.cmn.widget.click.PositionClickListener;
import com.ixtavio.mobad.ad.params.ISkipViewAble;
import com.ixtavio.mobad.cmn.biz.ui.ClickChecker;
import com.ixtavio.mobad.cmn.biz.ui.ClickType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.render.ISplashView;
import com.ixtavio.mobad.render.data.RenderData;
import com.ixtavio.mobad.service.AppContextProvider;
import com.ixtavio.mobad.service.MainThreadExecutor;
import com.ixtavio.mobad.splash.SplashDataUtils;
import com.ixtavio.mobad.splash.view.callback.SplashViewCallback;
import com.ixtavio.mobad.splash.view.callback.VideoPlayerCallback;
import com.ixtavio.mobad.splash.view.material.ImageMaterial;
import com.ixtavio.mobad.splash.view.material.LandGraphicMixMaterial;
import com.ixtavio.mobad.splash.view.material.MaterialView;
import com.ixtavio.mobad.splash.view.material.PortGraphicMixMaterial;
import com.ixtavio.mobad.splash.view.material.VideoMaterial;
import com.ixtavio.mobad.splash.view.widget.BottomConvertBar;
import com.ixtavio.mobad.splash.view.widget.CountdownSkipButton;
import com.ixtavio.mobad.video.player.VideoPlayer;

import java.util.List;

public class AdViewCreator implements ISplashView {
    private static final String TAG = "InterSplash$AdViewCreator";
    private SplashContainerLayout container;
    private SplashDataUtils.SplashVo splashData;
    private RelativeLayout overlay;
    private ISplashView.SplashAdListener adListener;
    private final Context appContext;
    /**
     * Full countdown length in ms, fixed when createSplash runs, and the base for the elapsed time
     * passed to onCountdown.
     */
    private long totalCountdown;
    /**
     * Remaining time in ms. It drops by 1000 on each tick, and onWindowVisibilityChanged reads it
     * to tell whether the ad has already ended.
     */
    private long countdown;
    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and can touch views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countdownRunnable;
    private BottomConvertBar bottomBar;
    private SplashViewCallback viewCallback;
    /**
     * Whichever skip view is in use, custom or the built-in button. It stays null until
     * addSkipView runs, and before then countdown updates are dropped.
     */
    private ISkipViewAble mSkipViewAble;
    /**
     * 声音图标
     */
    private ImageView volumeIcon;
    /**
     * 跳过按钮
     */
    private View skipView;
    /**
     * 媒体view
     */
    private MaterialView mediaView;
    /**
     * 视频播放器
     */
    private VideoPlayer videoPlayer;
    /**
     * 视频播放是否出现了错误
     */
    private boolean videoError = false;
    private TextView logoIconView;
    /**
     * Set by addLogoIcon before createLogoParams runs, because that method sizes the logo from it.
     */
    private boolean hasLogoImage;
    //音量开关
    private boolean isVolumeOn = false;
    private final GradientDrawable mOvalShape;
    private final Drawable mVolumeOffDrawable;
    private final Drawable mVolumeOnDrawable;

    /**
     * 展现模式
     */
    private int displayMode = 0;

    /**
     * 更新倒计时文案
     *
     * @param countdown
     */
    public void updateCountdownText(int countdown) {
        // The value is in whole seconds, because CountdownRunnable divides the remaining ms by
        // 1000.
        LogTool.debug(TAG, "update countdown button text, countdown:" + countdown);
        if (this.mSkipViewAble != null) {
            this.mSkipViewAble.updateCountdown(countdown);
        }
    }

    /**
     * Ticks once per second until the time runs out. With a 3000 ms countdown the skip view shows
     * 3, 2, 1 and onCountdown receives (0,3000), (1000,3000) and (2000,3000). On the fourth run it
     * receives (3000,3000) and the ad is closed as a timeout.
     */
    class CountdownRunnable implements Runnable {

        @Override
        public void run() {
            if (countdown > 0L) {
                LogTool.debug(TAG, "countdown=" + countdown);
                // The next tick is posted before the listener is called, so the one-second rhythm
                // does not wait for the listener's work.
                handler.postDelayed(this, 1000L);
                updateCountdownText((int) (countdown / 1000L));
                adListener.onCountdown(totalCountdown - countdown, totalCountdown);
                countdown = countdown - 1000L;
            } else {
                adListener.onCountdown(totalCountdown - countdown, totalCountdown);
                // The else branch posts no new tick, so this removal only clears any run that is
                // still queued.
                handler.removeCallbacks(this);
                if (isVideoMaterial()) {
                    releaseVideoPlayer();
                }
                handleAdClosed(false);
            }
        }
    }

    /**
     * Reuses a single runnable instance, so stopCountdown can remove it by reference.
     */
    private void startCountdown() {
        LogTool.debug(TAG, "start countdown...");
        if (countdownRunnable == null) {
            countdownRunnable = new CountdownRunnable();
        }
        handler.post(countdownRunnable);
    }

    private void stopCountdown() {
        if (countdownRunnable != null) {
            LogTool.debug(TAG, "stop countdown...");
            handler.removeCallbacks(countdownRunnable);
        }
    }

    private void releaseVideoPlayer() {
        try {
            // There is nothing to release when createSplash received no player.
            if (null == videoPlayer) {
                return;
            }
            // Captured in a final local so that the background task releases exactly this
            // instance.
            final VideoPlayer player = videoPlayer;
            // The release runs on the thread pool, which keeps it off the UI thread that calls
            // this method.
            ThreadPoolTool.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != player) {
                        LogTool.debug(TAG, "video player release");
                        player.release();
                    }
                }
            });
        } catch (Exception e) {
            LogTool.error(TAG, "releaseVideoPlayer", e);
        }
    }

    /**
     * Entry point for the caller. It does nothing while the splash is already on screen or when
     * the data is null, and it wires the player callbacks before it builds the media view.
     */
    public void createSplash(SplashDataUtils.SplashVo item, VideoPlayer player) {
        View videoPlayerView = null;
        splashData = item;
        LogTool.debug(TAG, "createSplash");
        if (isSplashShowing()) {
            LogTool.warn(TAG, "The splash is showing,can`t create splash again");
            return;
        }
        if (null == splashData) {
            LogTool.warn(TAG, "create splash failed,splashVo Data is null!");
            return;
        }
        countdown = splashData.countdown;
        // A countdown of zero or less falls back to 3 seconds. Only the local countdown is
        // replaced, and splashData.countdown keeps the configured value.
        if (splashData.countdown <= 0L) {
            countdown = 3000L;
        }
        totalCountdown = countdown;
        if (null != player) {
            videoPlayer = player;
            player.setCallback(new VideoPlayerCallback() {
                // Widgets for video material stay hidden until the first frame plays, so they
                // never appear over a blank player.
                @Override
                public void onVideoStarted() {
                    if (isVideoMaterial()) {
                        ((VideoMaterial) mediaView).startPlayback();
                        showWidgets();
                    }
                }

                @Override
                public void onVideoError(int errCode, String errMsg) {
                    LogTool.debug(TAG, "play video error,errCode:" + errCode + ", errMsg" + errMsg);
                    // The flag lets onWindowVisibilityChanged treat the ad as finished even when
                    // countdown time remains.
                    videoError = true;
                    releaseVideoPlayer();
                    stopCountdown();
                    handleAdClosed(false);
                }

                @Override
                public void onVideoComplete() {
                    LogTool.debug(TAG, "play video complete");
                }
            });
            videoPlayerView = videoPlayer.getView();
            // Gives the player view focus, so volume keys reach the key listener.
            bindKeyListener(videoPlayerView);
            player.setPlayMode(3);
            // The video starts muted, in line with isVolumeOn being false and the off icon.
            player.setVolume(0f);
        }
        viewCallback = new SplashViewListener();
        // setListener calls onAttachedToWindow at once if the container is already attached.
        // Otherwise that call waits for the attach event.
        container.setListener(viewCallback);
        mediaView = createMaterialView(item, videoPlayerView);
    }

    /**
     * 设置展现模式
     *
     * @param mode
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void updateVolumeIcon(boolean isVolumeOn) {
        if (null != volumeIcon) {
            volumeIcon.setImageDrawable(isVolumeOn ? mVolumeOnDrawable : mVolumeOffDrawable);
        }
    }

    /**
     * Turns container lifecycle events and widget taps into countdown, player and listener
     * actions. A single instance is shared by the container, the media view and the widgets.
     */
    class SplashViewListener implements SplashViewCallback {

        @Override
        public void onSkipViewClicked(View viewClicked, int[] clickPosition) {
            LogTool.debug(TAG, "skipViewClicked");
            stopCountdown();
            releaseVideoPlayer();
            handleAdClosed(true);
        }

        /**
         * handleAdClosed reports nothing while the container is not shown. Checking again whenever
         * the window turns visible means an end reached by time-out or video error is still
         * reported on return.
         */
        @Override
        public void onWindowVisibilityChanged(boolean visible) {
            LogTool.debug(TAG, "splashView onWindowVisibilityChanged："
                    + visible);
            boolean isFinished;
            if (countdown <= 0L || videoError) {
                isFinished = true;
            } else {
                isFinished = false;
            }
            if (visible && isFinished) {
                handleAdClosed(false);
            }
        }

        @Override
        public void onAttachedToWindow() {
            // Runs once the container reaches a window, or at once from setListener if it is
            // already attached. The views are assembled only at this point, not in createSplash.
            LogTool.debug(TAG, "splashView attachedToWindow");
            if (isVideoMaterial()) {
                MaterialFileData videoMaterial = SplashDataUtils.getVideoMaterial(splashData);
                if (null != videoMaterial) {
                    // The video is played from its local cache path, which is derived from the
                    // material URL.
                    String filePath = FilePathTool.getCacheFilePath(appContext, videoMaterial.getUrl());
                    startVideoPlayer(filePath);
                }
            }
            show();

            startCountdown();
            adListener.onAdShown();
        }

        @Override
        public void onDetachedFromWindow() {
            LogTool.debug(TAG, "splashView detachedFromWindow");
            stopCountdown();
        }

        @Override
        public void onAdViewClicked(View viewClicked, int[] clickPosition,
                ClickType clickType) {
            LogTool
                    .debug(TAG,
                            "adViewClicked: " + (null != viewClicked ? viewClicked : ""));
            // Only when ClickChecker allows this click type does the ad stop its countdown and
            // player. A blocked click leaves playback and the timer running.
            if (ClickChecker
                    .isClickAllowed(splashData.adHelperData.adItemData,
                            clickType)) {
                // The countdown stops before the click is passed on, so the ad does not time out
                // after the user has acted on it.
                stopCountdown();
                releaseVideoPlayer();
                dispatchClick(viewClicked, clickPosition, clickType);
            }
        }


        /**
         * 分发点击事件
         *
         * @param viewClicked
         * @param clickPosition
         * @param clickType
         */
        public void dispatchClick(View viewClicked,
                int[] clickPosition, ClickType clickType) {
            // Maps each click type to its own listener callback. Any other type is ignored.
            switch (clickType) {
                case Video:
                    adListener.onVideoClicked(viewClicked, clickPosition);
                    break;
                case ClickBt:
                    adListener.onBottomButtonClicked(viewClicked, clickPosition);
                    break;
                case NonClickBt:
                    adListener.onNonClickButtonClicked(viewClicked, clickPosition);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onVolumeSwitchClicked() {
            // Toggles the volume state that the key listener also writes, so both inputs share one
            // on or off state.
            isVolumeOn = !isVolumeOn;
            LogTool.debug(TAG, "VolumeSwitchIconClicked: " + isVolumeOn);
            applyVolume(isVolumeOn);
        }
    }

    private void startVideoPlayer(String filePath) {
        try {
            // Needs both a player and a non-empty path. Any exception from the player is logged
            // and not thrown.
            if (videoPlayer != null && !TextUtils.isEmpty(filePath)) {
                LogTool.debug(TAG, "video player start " + filePath);
                videoPlayer.setDataSource(filePath);
                videoPlayer.play();
            }
        } catch (Exception e) {
            LogTool.error(TAG, "startVideoPlayer", e);
        }
    }

    /**
     * Listens for volume keys so the mute icon follows the hardware keys. Only key-down events
     * count.
     */
    private void bindKeyListener(View view) {
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isVolumeDown = false;
                    try {
                        boolean isDownAction = (event.getAction() == KeyEvent.ACTION_DOWN);
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_VOLUME_UP:
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                if (isDownAction) {
                                    // Volume up always turns the sound on. Volume down turns it
                                    // off only at level 1 or lower, so with a current level of 5
                                    // it stays on and with a level of 1 it goes off.
                                    isVolumeDown = (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
                                    int currentVolume = AudioTool.getCurrentVolume(appContext);
                                    LogTool.verbose(TAG, "handleKeyEvent currentVolume: " + currentVolume);
                                    // 音量减到最低时视为静音
                                    isVolumeOn = !(isVolumeDown && currentVolume <= 1);
                                    applyVolume(isVolumeOn);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        LogTool.error(TAG, "handleKeyEvent", e);
                    }
                    // Returning false leaves the key unconsumed, so the system still changes the
                    // volume.
                    return false;
                }
            });
        }

    }

    /**
     * Keeps the player volume and the icon in step.
     */
    private void applyVolume(boolean volumeOn) {
        setVideoVolume(volumeOn);
        updateVolumeIcon(volumeOn);
    }

    private void setVideoVolume(boolean volumeOn) {
        try {
            if (null != videoPlayer) {
                videoPlayer.setVolume(volumeOn ? 1f : 0f);
            }
        } catch (Exception e) {
            LogTool.error(TAG, "setVideoVolume", e);
        }
    }

    /**
     * Root view of the splash. It forwards its attach, detach and window-visibility events to a
     * SplashViewCallback.
     */
    private static class SplashContainerLayout extends RelativeLayout {
        private SplashViewCallback listener;
        private boolean attached = false;
        /**
         * Holds the last visibility that was reported, so repeated events with the same value are
         * dropped.
         */
        private volatile boolean visible = false;

        public SplashContainerLayout(Context context) {
            super(context);
        }

        public void setListener(SplashViewCallback listener) {
            this.listener = listener;
            if (attached) {
                if (this.listener != null) {
                    this.listener.onAttachedToWindow();
                }
            }
        }

        protected void notifyVisibility(final boolean visibility) {
            if (visible != visibility) {
                visible = visibility;
                if (this.listener != null) {
                    // Posted through MainThreadExecutor. The listener is checked again when the
                    // task runs, because it can change in the meantime.
                    MainThreadExecutor.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onWindowVisibilityChanged(visibility);
                            }
                        }
                    });
                }
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The flag is recorded so that a listener set later through setListener still receives
            // the attach event.
            attached = true;
            if (this.listener != null) {
                this.listener.onAttachedToWindow();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            attached = false;
            if (this.listener != null) {
                this.listener.onDetachedFromWindow();
            }

        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            // Only VISIBLE counts as visible; INVISIBLE and GONE both count as hidden.
            notifyVisibility(visibility == View.VISIBLE);
        }

    }

    public AdViewCreator(Context context) {
        // Keeps the application context, which every view built here uses.
        appContext = AppContextProvider.getAppContext(context);
        // Translucent black oval that serves as the background behind the volume icon.
        mOvalShape = new GradientDrawable();
        mOvalShape.setShape(GradientDrawable.OVAL);
        mOvalShape.setColor(Color.parseColor("#26000000"));
        mVolumeOffDrawable = ImageLoader.loadAssetDrawable(context, "opos_module_biz_ui_cmn_volume_switch_off_img.png");
        mVolumeOnDrawable = ImageLoader.loadAssetDrawable(context, "opos_module_biz_ui_cmn_volume_switch_on_img.png");
        // The container and overlay are built here, so getView returns a view as soon as the
        // object exists.
        initContainer();
        initOverlay();
    }

    /**
     * Does nothing unless the container is shown. A skip is reported with null view and
     * position. Otherwise it reports a timeout, using the configured countdown for both values
     * rather than the 3000 ms fallback.
     */
    private void handleAdClosed(boolean skipped) {
        if (isSplashShowing()) {
            LogTool.debug(TAG, "handleAdClosed");
            if (adListener != null) {
                if (skipped) {
                    adListener.onSkipClicked(null, null);
                } else {
                    adListener.onTimeOut(splashData.countdown, splashData.countdown);
                }
            }
        }
    }

    /**
     * True only while the container is attached and shown. It blocks a second createSplash and
     * gates every close report.
     */
    private boolean isSplashShowing() {
        View view = getView();
        return view != null && view.isShown();
    }

    @Override
    public void setAdListener(ISplashView.SplashAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void setRenderData(RenderData data) {

    }

    private void initContainer() {
        container = new SplashContainerLayout(appContext);
        container.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams containerLp = createFullParams();
        container.setLayoutParams(containerLp);
    }

    private void initOverlay() {
        overlay = new RelativeLayout(appContext);
        overlay.setBackgroundColor(Color.WHITE);
        // setForceDarkAllowed exists only from API 29, and turning it off keeps the white
        // background white when the system forces dark mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            overlay.setForceDarkAllowed(false);
        }
        // Fixed id for the overlay, in the same way that the bottom area uses id 1 and the bottom
        // bar uses id 2.
        overlay.setId(3);
    }

    private RelativeLayout.LayoutParams createFullParams() {
        return new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private boolean isVideoMaterial() {
        return mediaView instanceof VideoMaterial;
    }

    private void showWidgets() {
        if (null != volumeIcon) {
            volumeIcon.setVisibility(View.VISIBLE);
        }
        if (null != logoIconView) {
            logoIconView.setVisibility(View.VISIBLE);
        }
        if (null != skipView) {
            skipView.setVisibility(View.VISIBLE);
        }
        if (null != bottomBar) {
            bottomBar.show();
        }
    }

    /**
     * Returns null for invalid data, for a creative type that matches none of the checks, and for
     * video that is not in cache play mode. The checks are separate ifs, so a later match replaces
     * the view made by an earlier one.
     */
    private MaterialView createMaterialView(SplashDataUtils.SplashVo splashVo,
            View videoPlayerView) {
        if (!SplashDataUtils.isValid(splashVo)) {
            return null;
        }
        int creativeType = splashVo.creativeType;
        MaterialView materialView = null;
        // 图文混合
        if (SplashDataUtils.isGraphicMixCreative(creativeType)) {
            MaterialData materialData = splashVo.adHelperData.materialData;
            if (splashVo.isVertical) {
                LogTool.debug(TAG, "material->portGraphicMix");
                materialView = new PortGraphicMixMaterial(appContext,
                        materialData.getTitle(), materialData.getDesc(),
                        SplashDataUtils.getAdHelperText(appContext,
                                splashVo), SplashDataUtils.getFirstExtraMaterial(splashVo));
            } else {
                LogTool.debug(TAG, "material->landGraphicMix");
                materialView = new LandGraphicMixMaterial(appContext, materialData.getTitle(),
                        materialData.getDesc(), SplashDataUtils.getFirstExtraMaterial(splashVo));
            }
        }
        // 普通图片
        if (SplashDataUtils.isImageCreative(creativeType)) {
            LogTool.debug(TAG, "material->image");
            materialView = new ImageMaterial(appContext, SplashDataUtils.getFirstMaterial(splashVo));
        }
        // 视频
        if (SplashDataUtils.isVideoCreative(creativeType)) {
            LogTool.debug(TAG, "material->video");
            // Only play mode 1 builds a VideoMaterial. Any other mode leaves the result null and
            // so shows no media.
            if (splashVo.adHelperData.adItemData.getVideoPlayMode() == 1) {
                materialView = new VideoMaterial(appContext, videoPlayerView);
            } else {
                LogTool.warn(TAG, " only supports play cache mode");
            }
        }

        if (materialView == null) {
            LogTool.debug(TAG, "material->unknow");
        }
        return materialView;
    }

    private void addWidgets() {
        // The bottom bar is added first because getBottomBarHeight, which the skip, logo and
        // volume positions use, returns 0 while the bar is null or has no layout params.
        addBottomConvertBar();
        addSkipView();
        addLogoIcon();
        addVolumeIcon();
    }

    private void addBottomArea() {
        if (!SplashDataUtils.isValid(splashData)) {
            return;
        }
        // 竖屏且非全屏素材时添加底部区域
        if (splashData.isVertical && !splashData.isFullCreative) {
            if (null == splashData.bottomArea) {
                return;
            }
            View bottomAreaView = splashData.bottomArea.getView();
            // A view that already has a parent is not added again, which avoids adding a child
            // twice.
            if (null != bottomAreaView && null == bottomAreaView.getParent()) {
                LogTool.debug(TAG, "widget->bottomArea");
                // Id 1 is the anchor that show() uses to place the overlay above this area.
                bottomAreaView.setId(1);
                addContainerView(bottomAreaView, createBottomAreaParams());
            }
        }
    }

    private void addVolumeIcon() {
        // The volume icon exists only for video material.
        if (!isVideoMaterial()) {
            return;
        }
        LogTool.debug(TAG, "widget->volumeIcon");
        volumeIcon = new ImageView(appContext);
        volumeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        volumeIcon.setBackground(mOvalShape);
        int padding = ScreenTool.dip2px(appContext, 6f);
        int paddingTopAndBottom = ScreenTool.dip2px(appContext, 7f);
        volumeIcon.setPadding(padding, paddingTopAndBottom, padding, paddingTopAndBottom);
        volumeIcon.setImageDrawable(mVolumeOffDrawable);
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewCallback != null) {
                    viewCallback.onVolumeSwitchClicked();
                }
            }
        });
        // Hidden until showWidgets runs, which for video happens when playback starts.
        volumeIcon.setVisibility(View.INVISIBLE);
        addOverlayView(volumeIcon, createVolumeParams());
    }

    private void addSkipView() {
        if (!SplashDataUtils.isValid(splashData)) {
            return;
        }
        LogTool.debug(TAG, "widget->skipView");
        View skipView;
        // A custom skip view has its own click views, and each of them is routed to the same skip
        // handler.
        if (SplashDataUtils.hasCustomSkipView(splashData)) {
            mSkipViewAble = splashData.customSkipView;
            List<View> views = splashData.customSkipView.getClickViews();
            if (null != views && !views.isEmpty()) {
                for (View view : views) {
                    view.setOnClickListener(new PositionClickListener() {
                        @Override
                        public void onViewClicked(View clickedView, int[] clickPosition) {
                            dispatchSkipClick(clickedView, clickPosition);
                        }
                    });
                }
            }
            skipView = splashData.customSkipView.getView();
        } else {
            CountdownSkipButton skipButton = new CountdownSkipButton(
                    appContext);
            // The horizontal style pairs with the 64x27 dp size in createSkipParams, and the other
            // style with 30x30 dp.
            skipButton.setButtonStyle(splashData.adHelperData.adItemData.isHorizontalSkipButton() ? 1 : 0);
            skipButton.setOnClickListener(new PositionClickListener() {
                @Override
                public void onViewClicked(View clickedView, int[] clickPosition) {
                    dispatchSkipClick(clickedView, clickPosition);
                }
            });
            skipView = skipButton;
            mSkipViewAble = skipButton;
        }
        this.skipView = skipView;
        // Unlike the other widgets, the skip view goes into the container and not the overlay.
        // Added after the overlay, it is drawn on top of it.
        skipView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = createSkipLayoutParams();
        addContainerView(skipView, layoutParams);
    }

    private void addLogoIcon() {
        if (!SplashDataUtils.isValid(splashData)) {
            return;
        }
        AdItemData adItemData = splashData.adHelperData.adItemData;
        if (adItemData == null) {
            return;
        }
        if (!adItemData.isShowLogo()) {
            return;
        }
        LogTool.debug(TAG, "widget->logoIcon");
        logoIconView = createLogoText();
        if (null == logoIconView) {
            LogTool.warn(TAG, "createLogoIcon failed");
            return;
        }
        Drawable icon = null;
        if (null != adItemData.getLogo()) {
            icon = ClickChecker.loadLogoDrawable(appContext, adItemData.getLogo().getUrl());
        }

        // A logo image becomes the background of the view. Without an image, a translucent rounded
        // box is used, with the logo text when there is any.
        hasLogoImage = null != icon;
        if (hasLogoImage) {
            ClickChecker.setBackground(logoIconView, icon);
        } else {
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setColor(Color.parseColor("#3D151515"));
            bgDrawable.setCornerRadius(5f);
            ClickChecker.setBackground(logoIconView, bgDrawable);
            if (!TextUtils.isEmpty(adItemData.getLogoText())) {
                logoIconView.setText(adItemData.getLogoText());
            }
        }

        logoIconView.setVisibility(View.INVISIBLE);
        addOverlayView(logoIconView, createLogoParams());
    }

    /**
     * Returns null only when appContext is null. The text is kept to a single line of at most 6
     * ems and ends with an ellipsis when it is longer.
     */
    private TextView createLogoText() {
        if (null != appContext) {
            final TextView textView = new TextView(appContext);
            textView.setPadding(ScreenTool.dip2px(appContext, 4f), ScreenTool.dip2px(appContext, 2.0f),
                    ScreenTool.dip2px(appContext, 4f), ScreenTool.dip2px(appContext, 2.0f));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxEms(6);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine();
            return textView;
        }
        return null;
    }

    private void addBottomConvertBar() {
        if (!SplashDataUtils.isValid(splashData)) {
            return;
        }
        // The bar is built only when SplashDataUtils allows click-through.
        if (SplashDataUtils.isClickJumpEnabled(splashData)) {
            LogTool.debug(TAG, "widget->bottomConvertBar");
            bottomBar = new BottomConvertBar(appContext);
            // Id 2 lets the landscape logo use it as an anchor and sit above it.
            bottomBar.setId(2);
            // Registers the bar with viewCallback under ClickType.ClickBt, which dispatchClick
            // maps to onBottomButtonClicked.
            SplashViewUtils.bindClickListener(bottomBar, ClickType.ClickBt, viewCallback);

            MaterialData materialData = splashData.adHelperData.materialData;
            if (splashData.isVertical) {
                // For vertical layouts a null materialData falls back to empty text and no video.
                String text = "";
                boolean hasVideo = false;
                if (materialData != null) {
                    text = materialData.getDesc();
                    hasVideo = materialData.hasVideo();
                }
                bottomBar.bindData(text, hasVideo);
            } else {
                if (materialData.isShowDetail()) {
                    bottomBar.bindDetailData(SplashDataUtils.getAdHelperText(appContext, splashData),
                            splashData.title, splashData.desc, false);
                } else {
                    bottomBar.bindData("", false);
                }
            }
            bottomBar.setVisibility(View.INVISIBLE);
            addOverlayView(bottomBar, createBottomBarParams());
        }
    }

    private void addContainerView(View child, RelativeLayout.LayoutParams lp) {
        SplashViewUtils.addView(container, child, lp);
    }

    private void addOverlayView(View child, RelativeLayout.LayoutParams lp) {
        SplashViewUtils.addView(overlay, child, lp);
    }

    /**
     * Builds the view tree in order: the bottom area, then the overlay above it (anchored to id
     * 1), then the media view, then the widgets. Widgets for non-video material appear at once,
     * while video waits for onVideoStarted.
     */
    public void show() {
        addBottomArea();
        // 覆盖层位于底部区域（id 1）之上
        RelativeLayout.LayoutParams overlayParams = createFullParams();
        overlayParams.addRule(RelativeLayout.ABOVE, 1);
        addContainerView(overlay, overlayParams);
        if (mediaView != null) {
            addOverlayView(mediaView.getView(), createFullParams());
            if (viewCallback != null) {
                // Shares the same callback, so taps on the media view go through the same click
                // checks.
                mediaView.setCallback(viewCallback);
            }
        }
        addWidgets();
        if (!isVideoMaterial()) {
            showWidgets();
        }
    }

    @Override
    public View getView() {
        return container;
    }

    private void dispatchSkipClick(View viewClicked, int[] clickPosition) {
        // Does nothing until createSplash has set viewCallback.
        if (viewCallback != null) {
            viewCallback.onSkipViewClicked(viewClicked, clickPosition);
        }
    }

    @Override
    public void release() {
        // Releases the media view and then detaches every child of the container.
        if (mediaView != null) {
            mediaView.release();
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    private RelativeLayout.LayoutParams createSkipParams() {
        // A custom skip view sizes itself. The built-in button gets a fixed size.
        if (SplashDataUtils.hasCustomSkipView(splashData)) {
            return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        boolean isHorizontalButton = splashData.adHelperData.adItemData.isHorizontalSkipButton();
        int width = ScreenTool
                .dip2px(appContext, isHorizontalButton ? 64f : 30f);
        int height = ScreenTool
                .dip2px(appContext, isHorizontalButton ? 27f : 30f);
        return new RelativeLayout.LayoutParams(width, height);
    }

    private RelativeLayout.LayoutParams createBottomAreaParams() {
        int height = SplashViewUtils.getBottomAreaHeight(appContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return layoutParams;
    }

    /**
     * Places the skip view at the right edge, 16 dp in. Landscape always uses the top position. In
     * vertical layouts, type 1 sits above the bottom bar plus 22 dp and adds the bottom area
     * height, since the skip view lives in the container and not the overlay. Type 2 sits at 70%
     * of the bottom area height, so an area of 300 px gives a margin of 210 px.
     */
    private RelativeLayout.LayoutParams createSkipLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = createSkipParams();
        if (layoutParams != null) {
            int layoutType = splashData.isVertical ? getLayoutType() : 0;
            switch (layoutType) {
                case 1:
                    layoutParams.bottomMargin = getBottomBarHeight() + ScreenTool.dip2px(appContext, 22f);
                    if (!splashData.isFullCreative) {
                        layoutParams.bottomMargin += SplashViewUtils.getBottomAreaHeight(appContext);
                    }
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case 2:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = (int) (SplashViewUtils.getBottomAreaHeight(appContext) * 0.7f);
                    break;
                default:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = ScreenTool.dip2px(appContext, SplashViewUtils.getTopMarginDp(appContext));
                    break;
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = ScreenTool.dip2px(appContext, 16f);
        }
        return layoutParams;
    }

    /**
     * A logo image is fixed at 26x12 dp, while text wraps its content. In landscape the logo sits
     * above the bottom bar (id 2). In vertical layouts it sits top-left for full creatives and
     * otherwise above the bar plus 22 dp. No bottom area height is added there because the overlay
     * already sits above that area.
     */
    private RelativeLayout.LayoutParams createLogoParams() {
        RelativeLayout.LayoutParams lp;
        int logoIconWidth;
        int logoIconHeight;
        if (hasLogoImage) {
            logoIconWidth = ScreenTool.dip2px(appContext, 26.0f);
            logoIconHeight = ScreenTool.dip2px(appContext, 12.0f);
            lp = new RelativeLayout.LayoutParams(logoIconWidth
                    , logoIconHeight);
        } else {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        if (!splashData.isVertical) {
            lp.leftMargin = ScreenTool.dip2px(appContext, 27.0f);
            lp.bottomMargin = ScreenTool.dip2px(appContext, 17.0f);
            // 位于底部转化条（id 2）之上
            lp.addRule(RelativeLayout.ABOVE, 2);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            if (splashData.isFullCreative) {
                lp.leftMargin = ScreenTool.dip2px(appContext, 16.0f);
                lp.topMargin = ScreenTool.dip2px(appContext, SplashViewUtils.getTopMarginDp(appContext));
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                lp.leftMargin = ScreenTool.dip2px(appContext, 16.0f);
                lp.bottomMargin = getBottomBarHeight() + ScreenTool.dip2px(appContext, 22.0f);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        return lp;
    }

    private RelativeLayout.LayoutParams createBottomBarParams() {
        // A fixed height of 60 dp, which getBottomBarHeight later reads back from these params.
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ScreenTool.dip2px(appContext, 60.0f));
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return bottomBarParams;
    }

    /**
     * Puts the volume icon in the corner opposite the skip view, 13 dp from the right. Skip layout
     * types 1 and 2 place the skip at the bottom, so the icon goes to the top. Otherwise the icon
     * goes to the bottom, 13 dp above the bottom bar.
     */
    private RelativeLayout.LayoutParams createVolumeParams() {
        int size = ScreenTool.dip2px(appContext, 30.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        switch (getLayoutType()) {
            case 1:
            case 2:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.topMargin = ScreenTool.dip2px(appContext, SplashViewUtils.getTopMarginDp(appContext));
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = getBottomBarHeight() + ScreenTool.dip2px(appContext, 13.0f);
                break;
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = ScreenTool.dip2px(appContext, 13.0f);
        return layoutParams;
    }

    /**
     * The skip position comes from the ad item, but full creatives always use 0, which is the top
     * layout.
     */
    private int getLayoutType() {
        int layoutType = splashData.adHelperData.adItemData.getSkipPosition();
        if (splashData.isFullCreative) {
            layoutType = 0;
        }
        return layoutType;
    }

    /**
     * Returns 0 when there is no bar or when its params are not set, so margins then fall back to
     * their dp offsets alone.
     */
    private int getBottomBarHeight() {
        return null != bottomBar && null != bottomBar.getLayoutParams() ?
                bottomBar.getLayoutParams().height : 0;
    }
}
