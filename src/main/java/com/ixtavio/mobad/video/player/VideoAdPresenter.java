/*
 * Runs one video ad by linking a player from VideoPlayerFactory, a VideoAdView and three helpers:
 * AdEventReporter for ad events, PlayReporter for playback reports and ProgressTextHelper for tip
 * text. bindAd supplies the ad data and then either starts playback or shows a cellular confirm
 * dialog first. Player callbacks and view events become state changes, view modes and reports.
 * Once the player starts, a main-thread ticker runs every second and pushes the position to the
 * reporters and the view. When playback completes, the material's end action decides what happens
 * next. One int state (0 initial, 1 loading, 2 playing, 3 end page, 4 released, 5 paused) is
 * shared by all callbacks; it gates auto-resume and is mapped to view modes by setState.
 */
package com.ixtavio.mobad.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixtavio.cmn.an.device.audio.AudioTool;
import com.ixtavio.cmn.an.device.net.NetTool;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.text.StringTool;
import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.cmn.ui.widget.dialog.DialogCallback;
import com.ixtavio.cmn.ui.widget.dialog.PromptDialog;
import com.ixtavio.mobad.cmn.action.NetworkConfirmer;
import com.ixtavio.mobad.cmn.action.utils.ClickChecker;
import com.ixtavio.mobad.cmn.action.utils.ClickType;
import com.ixtavio.mobad.cmn.action.utils.ReportParamsBuilder;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallManager;
import com.ixtavio.mobad.media.player.PlayerListener;
import com.ixtavio.mobad.media.player.VideoPlayer;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.playback.factory.VideoPlayerFactory;
import com.ixtavio.mobad.video.player.listener.VideoEventListener;
import com.ixtavio.mobad.video.player.view.VideoAdView;
import com.ixtavio.mobad.video.player.view.common.dialog.ConfirmDialog;
import com.ixtavio.mobad.video.player.view.common.dialog.DefaultConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class VideoAdPresenter implements AdLifecycle{

    /**
     * Static, so one value serves every presenter in the process. It is cleared when the user
     * picks continue on the cellular confirm, or when an ad reports it needs no remind; after
     * that, later presenters skip the cellular confirm.
     */
    private static boolean remindOnCellular = true;//是否提示用户播放的下载提醒

    private final String tag = VideoAdPresenter.class.getSimpleName();

    private Context context;

    private AdItemData adItemData;
    private MaterialData material;

    private CloseListener closeListener;
    private VideoAdView adView;

    private AdEventReporter eventReporter;
    private PlayReporter playReporter;

    private ConfirmDialog confirmDialog;

    private VideoPlayer player;
    private ProgressTextHelper progressText;

    /**
     * The ticker refreshes this every second and completion sets it to duration. Close and click
     * reports read it.
     */
    private long playPosition = 0;//当前播放position
    private long duration = 0;//播放总时长
    /**
     * Built on the Activity's main looper, so the ticker's view updates run on the UI thread.
     */
    private Handler handler;//主线程handler, 进度更新使用
    /**
     * Reposts itself every 1000 ms until the state is 3 or 4. Once it stops, only a later
     * onStarted starts it again through startTicking.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {

            if (4 == state) {
                return;
            } else if (3 == state) {
                return;
            }

            playPosition = player.getCurrentPosition();

            playReporter.updatePosition(playPosition);
            progressText.updatePosition(playPosition);

            // While paused, the position still reaches the reporters, but the close-button check
            // and the tip text are skipped.
            if (5 != state) {
                updateProgress();
            }

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Prompt for download actions off Wi-Fi, driven by the NetworkConfirmer passed to the
     * constructor.
     */
    private PromptDialog cellularDialog;

    private boolean soundOn = false;

    //状态: 0初始 1加载中 2播放中 3结束页 4已释放 5暂停
    private int state = 0;

    public VideoAdPresenter(Activity context, String posId, NetworkConfirmer networkConfirmer, VideoAdView view,
                            int skipSec, final VideoEventListener eventListener, PkgInstallManager.InstallStateListener installStateListener) {
        // The application context serves toasts, network checks and the helpers; the dialogs
        // further down are built with the Activity itself.
        this.context = context.getApplicationContext();
        handler = new Handler(context.getMainLooper());

        // Start, error, progress and message are forwarded to the caller's VideoEventListener;
        // onEnd is not forwarded.
        eventReporter = new AdEventReporter(this.context, posId, networkConfirmer, installStateListener, new AdEventReporter.ReporterListener() {
            @Override
            public void onStart() {
                eventListener.onStart();
            }

            @Override
            public void onError(int code, String message) {
                eventListener.onError(code, message);
            }

            @Override
            public void onProgress(long time) {
                eventListener.onProgress(time);
            }

            @Override
            public void onMessage(String message) {
                eventListener.onMessage(message);
            }

            @Override
            public void onEnd() {
            }
        });

        progressText = new ProgressTextHelper(context.getApplicationContext(), eventListener);
        playReporter = new PlayReporter(context.getApplicationContext(), posId, eventListener);

        //创建视频播放器
        player = VideoPlayerFactory.create(context.getApplicationContext(), skipSec, new PlayerListener() {

            // Calling setSoundOn with the current flag applies the stored volume to the newly
            // prepared player.
            @Override
             public void onPrepared() {
                //获取视频总时长
                duration = player.getDuration();
                //同步音量状态
                setSoundOn(soundOn);
                //显示播放提示
                showPlayHint(adItemData,duration);
            }

            @Override
            public void onStarted() {
                // Duration is read again here, so the start report and later tip text use the
                // player's value at start.
                duration = player.getDuration();
                //设置状态为播放状态
                setState(2);
                //开始进度更新
                startTicking();

                Map<String, String> extra = ReportParamsBuilder.build("0", 0L, duration);
                //事件上报
                eventReporter.reportVideoStart(extra);
            }

            @Override
            public void onCompletion() {
                LogTool.debug(tag, "video complete");
                // Position is pinned to the full duration, so a close after completion reports the
                // whole video even if the last tick ran up to a second earlier.
                playPosition = duration;

                // Shown on completion whatever the max-play threshold checked in updateProgress.
                adView.showCloseButton();

                //播放上报
                playReporter.reportComplete();
                //设置进度文字
                progressText.onComplete(duration);

                //播放完成后的处理
                handleEndAction();
            }

            @Override
            public void onResumed() {
                // A resume reaches playing state only through this callback; the pause toggle and
                // dialog buttons call player.resume without setting the state.
                setState(2);
            }

            @Override
            public void onPaused() {
                LogTool.debug(tag, "video pause");
            }

            @Override
            public void onBufferingStart() {
                // Buffering shows the loading view; buffering end sets 2 whatever the earlier
                // state was.
                setState(1);
            }

            @Override
            public void onBufferingEnd() {
                setState(2);
            }

            @Override
            public void onError(int code, String message) {
                // Player codes are mapped through toErrorCode, and unknown codes become -1. The
                // alert's button reports the error and then closes.
                showNoVideoError(toErrorCode(code));
            }
        });


        adView = view;
        //子控件的事件监听
        adView.setListener(new VideoAdView.VideoAdViewListener() {

            @Override
            public void onViewShow() {
            }

            @Override
            public void onAction(int action) {
                // The action is reported first, then the view is told it finished.
                eventReporter.reportAction(action);
                adView.onActionDone();
            }

            @Override
            public void onPendantClick(View view, int[] pos) {
                //点击事件转发
                forwardClick(view, pos, ClickType.Pendant);
            }

            @Override
            public void onViewHide() {
            }

            @Override
            public void onExitClick(View view, int[] pos) {
                handleClose(view, pos);
            }

            @Override
            public void onPauseClick(View view, int[] pos) {
                //暂停，已暂停时继续播放
                if (5 == state) {
                    // The state returns to 2 only when the player calls onResumed.
                    player.resume();
                } else if (adView != null) {
                    // setState(5) has no view case, so the pause view shown here stays on screen.
                    adView.showPauseView();
                    setState(5);
                    player.pause();
                }
            }

            @Override
            public void onCloseClick(View view, int[] pos) {
                //关闭
                showCloseConfirm();
            }

            @Override
            public void onMuteClick(View view, int[] pos) {
                //设置静音
                setSoundOn(!soundOn);
            }

            @Override
            public void onButtonClick(View view, int[] pos, ClickType clickType) {
                forwardClick(view, pos, clickType);
            }

            @Override
            public void onAdClick(View view, int[] pos, ClickType clickType) {
                forwardClick(view, pos, clickType);
            }

            @Override
            public void onOrientationChanged(boolean landScape) {
                //横竖屏切换
                if (player == null || 5 == state || 3 == state) {
                    return;
                }
                // A rotation resumes and sets state 2, except from pause or the end page.
                player.resume();
                setState(2);

            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                //页面可见性变化
                LogTool.debug("", "video visible:" + visible);
                // Once released, visibility changes no longer touch the player.
                if (4 == state) {
                    return;
                }

                //播放状态变化
                if (visible) {
                    //暂停或结束页状态下不自动恢复播放
                    if (5 != state && 3 != state) {
                        // Returning to view resumes only if the user had not paused and the end
                        // page is not showing; the state itself changes later through onResumed.
                        player.resume();
                        return;
                    }
                } else {
                    // Hiding pauses the player without setting 5, so becoming visible again
                    // resumes it automatically.
                    player.pause();
                }
            }
        });


        //关闭确认对话框
        confirmDialog = new DefaultConfirmDialog(context);
        //非wifi下提示dialog
        cellularDialog = new PromptDialog(context);
        // Showing the download prompt pauses playback as state 5. Both of its buttons resume the
        // player, and onResumed restores state 2.
        cellularDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setState(5);
                player.pause();
            }
        });
        networkConfirmer.setNetworkListener(new NetworkConfirmer.NetworkListener() {
            @Override
            public void onDismiss() {
                cellularDialog.dismiss();
            }

            //非wifi环境下的提示
            @Override
            public void onConfirm(final NetworkConfirmer.ConfirmAction action) {
                cellularDialog.show("当前为非Wi-Fi环境，\n是否继续下载？", "下载", "取消", new DialogCallback.ButtonListener() {
                    @Override
                    public void onFirstClick(View view, int[] pos) {
                        //继续下载
                        player.resume();
                        action.proceed();
                        cellularDialog.dismiss();
                    }

                    @Override
                    public void onSecondClick(View view, int[] pos) {
                        //取消下载
                        player.resume();
                        action.cancel();
                        cellularDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Uses only the first material, so an empty material list makes get(0) throw. The sound starts
     * on unless the ad defaults to mute. Only type 2 off Wi-Fi, with a remind pending, asks before
     * playing; for example, type 1 on cellular plays at once.
     */
    public void bindAd(AdItemData adItemData, int type, String url, CloseListener closeListener) {
        this.adItemData = adItemData;
        material = adItemData.getMaterialList().get(0);
        this.closeListener = closeListener;

        //绑定数据到监听器
        eventReporter.setData(adItemData, material);
        playReporter.setData(adItemData, material, material.getVideoDuration());
        progressText.setData(adItemData, material);

        //绑定数据到视图
        adView.bindData(adItemData, player.getVideoView());

        //初始化音量控制
        setSoundOn(!adItemData.isDefaultMute());

        //根据网络状态决定是否提示弹窗
        if(2== type&&!NetTool.isWifiConnected(context)&&shouldConfirmPlay()){
            showMobileDataConfirm(url);
        }else {
            startPlayback(url);
        }
    }

    /**
     * The package name goes to both the view and the tip helper; refreshData below updates only
     * the tip helper.
     */
    @Override
    public void updateData(AdItemData data,String pkgName) {
        if (adView != null) {
            adView.updateData(pkgName);
        }

        progressText.updateData(data,pkgName);
    }

    @Override
    public void refreshData(AdItemData data, String pkgName) {
        progressText.refreshData(data, pkgName);
    }

    @Override
    public void release() {

        // Set directly, so the view keeps its mode; the ticker sees 4 on its next run and stops.
        state = 4;

        if (null != player) {
            // The player is captured in a final local, and its pause and release run on a pool
            // thread rather than the UI thread.
            final VideoPlayer videoPlayer = player;
            ThreadPoolTool.execute(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer != null) {
                        videoPlayer.pause();
                        videoPlayer.release();
                    }
                }
            });
        }

        eventReporter.release();
        playReporter.release();
        progressText.release();

        if (adView != null) {
            adView.release();
        }

        cellularDialog.dismiss();

        // Cleared so that end actions or closes after release no longer reach the caller.
        closeListener = null;
    }

    /**
     * Pauses without changing state, so a later resume() restarts playback unless the user had
     * paused or the end page is showing.
     */
    @Override
    public void pause() {

        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {

        if (player != null&&state!=5 && state!=3) {
            player.resume();
        }
    }

    /**
     * Shows a long toast only when the ad has a play, install or launch tip and the helper returns
     * non-empty text; any exception is logged and swallowed.
     */
    private void showPlayHint(AdItemData adItemData,long duration){
        try {
            String hint = "";
            if(adItemData.hasPlayTip()||adItemData.hasInstallTip()||adItemData.hasLaunchTip()){
                hint = progressText.getTipText(duration);
            }
            if (!StringTool.isNullOrEmpty(hint)) {
                Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            LogTool.error(tag, "", e);
        }
    }

    /**
     * Returning true consumes HOME and BACK. Volume keys change the sound but return false, so the
     * system still gets them. BACK opens the close confirm only in states 0 and 1; in other states
     * it is consumed with no effect.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:

                break;
            case KeyEvent.KEYCODE_BACK:

                if (1 == state || 0 == state) {
                    showCloseConfirm();
                }

                break;

            case KeyEvent.KEYCODE_VOLUME_UP:

                adjustVolume(false);
                return false;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                adjustVolume(true);
                return false;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (adView != null) {
            adView.onConfigurationChanged(configuration);
        }
    }

    /**
     * A one-button alert; pressing it reports the mapped error code and then runs the normal close
     * path.
     */
    private void showNoVideoError(final int errorCode) {
        confirmDialog.showAlert("暂时没有视频了，稍后再试试吧","确定",new DialogCallback.ButtonListener() {
            @Override
            public void onFirstClick(View view, int[] pos) {
                confirmDialog.dismissAlert();
                //播放错误上报
                playReporter.reportError(errorCode,"暂时没有视频了，稍后再试试吧");
                handleClose(view, pos);
            }

            @Override
            public void onSecondClick(View view, int[] pos) {
            }
        });
    }

    /**
     * The player is paused before any data source is set. Continue starts playback and clears the
     * static flag for later presenters; close reports with the position still at 0.
     */
    private void showMobileDataConfirm(final String url) {
        //打开确认对话框, 并将页面切换为暂停状态
        setState(5);
        player.pause();

        confirmDialog.showConfirm("当前为非WIFI环境,是否使用\n流量观看？", "关闭视频", "继续观看", new DialogCallback.ButtonListener() {
            @Override
            public void onFirstClick(View view, int[] pos) {
                //关闭视频
                confirmDialog.dismissConfirm();
                handleClose(view, pos);
            }

            @Override
            public void onSecondClick(View view, int[] pos) {
                //继续播放
                confirmDialog.dismissConfirm();
                startPlayback(url);

                remindOnCellular = false;
            }
        });
    }

    /**
     * States 4 and 5 have no case here, so the view keeps its current mode.
     */
    private void setState(int state) {
        LogTool.debug(tag, "change state =" + state);
        this.state = state;
        //根据播放状态切换视图
        switch (this.state) {

            case 0:
            case 1:
                adView.showLoading();
                break;

            case 2:
                adView.showPlaying();
                break;

            case 3:
                adView.showEndPage();
                break;
        }
    }

    /**
     * Sends the playback close report and the ad close report, which carries duration and
     * position, and then notifies the caller. Views and positions may be null when no tap caused
     * the close.
     */
    private void handleClose(View view, int[] pos) {
        //上报视频广告的播放记录
        playReporter.reportClose(view, pos, playPosition);
        Map<String, String> extra = buildReportParams(playPosition);//额外参数(包括时长)
        eventReporter.reportClose(extra);

        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * 处理点击事件
     */
    private void forwardClick(View view, int[] pos, ClickType clickType) {
        handleClick(view, pos, clickType);
    }

    /**
     * ClickChecker decides from the ad data and click type; a rejected click is neither reported
     * nor passed to the tip helper.
     */
    private void handleClick(View view, int[] pos, ClickType clickType) {
        if (ClickChecker.isClickable(adItemData, clickType)) {
            //满足规则则处理点击事件
            Map<String, String> extra = buildReportParams(playPosition);//额外参数(包括时长)
            eventReporter.reportClick(view, pos, clickType, playPosition, extra);
            progressText.onClick();
        }
    }

    /**
     * State 1 shows loading until onStarted sets 2. reportPlay fires right after the start
     * request, before onStarted sends reportVideoStart.
     */
    private void startPlayback(String url) {
        //播放状态切换
        setState(1);

        //视频播放
        player.setDataSource(url);

        player.start();
        eventReporter.reportPlay();
    }

    /**
     * Applies volume 1 when the sound is on and 0 when it is off; the view receives the same flag.
     */
    private void setSoundOn(boolean soundOn) {
        // The stored flag is applied again in onPrepared, since a player that is not yet prepared
        // may not keep the volume.
        this.soundOn = soundOn;

        //音量处理
        player.setVolume(this.soundOn?1f:0f);

        adView.setSoundOn(soundOn);
    }

    /**
     * For example, a material duration of 30 with position 12000 gives vDrt "30" and vPlyPos
     * "12000"; the values are sent as strings.
     */
    private Map<String, String> buildReportParams(long playPosition) {

        Map<String, String> extra = new HashMap<>();

        extra.put("vDrt", "" + material.getVideoDuration());
        extra.put("vPlyPos", "" + playPosition);
        return extra;
    }

    /**
     * 转化为错误码
     */
    private int toErrorCode(int playerCode) {
        // Any code outside the five cases stays -1; for example, 101 maps to 10409 and 3 maps to
        // -1.
        int errorCode = -1;
        switch (playerCode) {
            case 0:
                errorCode = 10410;
                break;

            case 1:
                errorCode = 10411;
                break;

            case 2:
                errorCode = 10412;
                break;
            case 100:
                errorCode = 10402;
                break;
            case 101:
                errorCode = 10409;
                break;
        }

        return errorCode;
    }


    /**
     * Volume keys only switch between mute and full volume, with no steps in between; exceptions
     * from the ringer check are logged and ignored.
     */
    private void adjustVolume(boolean volumeDown) {

        try {
            // Volume down in silent or vibrate mode sets volume 0; every other case,
            // including volume up, sets volume 1. getRingerMode may be called twice in one check.
            if (volumeDown && (AudioManager.RINGER_MODE_VIBRATE == AudioTool.getRingerMode(context)
                    || AudioTool.getRingerMode(context) == AudioManager.RINGER_MODE_SILENT)) {
                setSoundOn(false);
            } else {
                setSoundOn(true);
            }
        } catch (Exception e) {
            LogTool.error(tag, "", e);
        }

    }

    /**
     * Without bound data nothing happens. Action 0 notifies the caller with no close reports, 1
     * opens the end page (state 3 also stops the ticker), and 2 does nothing further. Any other
     * value runs the full close path with a null view and position.
     */
    private void handleEndAction() {

        if (adItemData == null || material == null) {
            return;
        }

        switch (material.getEndAction()) {

            case 0:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                break;

            case 1:
                setState(3);
                break;

            case 2:

                break;

            default:
                handleClose(null, null);
                break;
        }
    }

    /**
     * 是否需要提示用户下载提醒
     */
    private boolean shouldConfirmPlay() {
        LogTool.debug(tag, "sPlayRemindAtCellular=" + remindOnCellular);
        boolean confirm = true;
        try {
            if (remindOnCellular) {
                if (adItemData != null && !adItemData.needsCellularRemind()) {
                    remindOnCellular = false;
                    confirm = false;
                }
            } else {
                confirm = false;
            }
        } catch (Exception e) {
            LogTool.error(tag, "", e);
        }
        LogTool.debug(tag, "checkPlayConfirm=" + confirm);
        return confirm;
    }

    /**
     * Empty confirm text closes at once. Otherwise the player pauses as state 5; continue resumes
     * it, and onResumed sets state 2 again.
     */
    private void showCloseConfirm() {

        //获取确认提示文字
        CharSequence confirmText = progressText.getCloseConfirmText(duration);

        if (TextUtils.isEmpty(confirmText)) {
            //没有提示信息，直接关闭
            handleClose(null, null);
        } else {
            //显示提示对话框
            setState(5);
            player.pause();

            confirmDialog.showConfirm(confirmText, "关闭视频", "继续观看", new DialogCallback.ButtonListener() {

                @Override
                public void onFirstClick(View view, int[] pos) {
                    //关闭视频
                    confirmDialog.dismissConfirm();
                    handleClose(view, pos);
                }

                @Override
                public void onSecondClick(View view, int[] pos) {
                    //继续播放
                    confirmDialog.dismissConfirm();
                    player.resume();
                }
            });
        }
    }

    /**
     * For example, with maxPlaySeconds 5 the close button appears on the first tick with position
     * at least 5000; after that the tip text is refreshed.
     */
    private void updateProgress() {

        if (adView == null) {
            return;
        }

        if (playPosition >= getMaxPlayMillis()) {
            adView.showCloseButton();
        }
        updateProgressText();
    }

    private void updateProgressText() {

        String tipText = progressText.getTipText(duration);

        adView.setProgressText(tipText);
    }

    /**
     * The first tick comes after one second, so updateProgress runs once now to fill the text at
     * start.
     */
    private void startTicking() {
        handler.postDelayed(progressTicker, 1000);
        updateProgress();
    }

    /**
     * Converts seconds to the millisecond scale compared against playPosition; for example, 15
     * becomes 15000.
     */
    private int getMaxPlayMillis() {
        return material.getMaxPlaySeconds() * 1000;
    }

}
