/*
 * Builds the video ad page in code as a black FrameLayout. A frame holds the player's view, and
 * text labels are stacked above it. Each tap, window attach and detach, visibility change and
 * orientation change is routed to one VideoAdViewListener. bindData inserts the video view and
 * fills in the texts, the show methods switch which overlay is visible, and release detaches
 * everything.
 */
package com.ixtavio.mobad.video.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavio.cmn.widget.click.PositionClickListener;
import com.ixtavio.mobad.cmn.action.utils.ClickType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

/**
 * The page of a video ad: the video, its progress text, mute, pause and close buttons, the
 * action button and the loading, pause and end overlays. Taps go to the listener.
 */
public class VideoAdView extends FrameLayout {

    private final FrameLayout videoFrame;
    private final TextView loadingView;
    private final TextView pauseView;
    private final TextView endPage;
    private final TextView progressText;
    private final TextView muteButton;
    private final TextView closeButton;
    private final TextView actionButton;
    private VideoAdViewListener listener;

    public VideoAdView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoFrame = new FrameLayout(context);
        // Order matters here: children added later draw above earlier ones, so the video frame
        // goes in before any label.
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = label("加载中", Gravity.CENTER);
        pauseView = label("已暂停", Gravity.CENTER);
        endPage = label("", Gravity.CENTER);
        progressText = label("", Gravity.TOP | Gravity.START);
        muteButton = label("静音", Gravity.TOP | Gravity.END);
        closeButton = label("关闭", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        actionButton = label("查看详情", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The close button and the pause and end overlays start hidden. The loading text stays
        // visible until showPlaying or another overlay call.
        closeButton.setVisibility(GONE);
        pauseView.setVisibility(GONE);
        endPage.setVisibility(GONE);
        onClick(videoFrame, new Tap() {
            public void on(View v, int[] p) {
                listener.onAdClick(v, p, ClickType.Video);
            }
        });
        onClick(actionButton, new Tap() {
            public void on(View v, int[] p) {
                listener.onButtonClick(v, p, ClickType.ClickBt);
            }
        });
        onClick(muteButton, new Tap() {
            public void on(View v, int[] p) {
                listener.onMuteClick(v, p);
            }
        });
        onClick(closeButton, new Tap() {
            public void on(View v, int[] p) {
                listener.onCloseClick(v, p);
            }
        });
        // A tap on the progress text asks for a pause; it is not the pause overlay itself.
        onClick(progressText, new Tap() {
            public void on(View v, int[] p) {
                listener.onPauseClick(v, p);
            }
        });
        onClick(endPage, new Tap() {
            public void on(View v, int[] p) {
                listener.onExitClick(v, p);
            }
        });
    }

    /**
     * Lets each button's action be written as one method, while onClick adds the shared null
     * check.
     */
    private interface Tap {
        void on(View view, int[] position);
    }

    private void onClick(View view, final Tap tap) {
        view.setOnClickListener(new PositionClickListener() {
            @Override
            public void onViewClicked(View v, int[] position) {
                // Drops taps that arrive before setListener or after release, when the listener is
                // null.
                if (listener != null) {
                    tap.on(v, position);
                }
            }
        });
    }

    /**
     * Makes a TextView with white, centred text and adds it to this frame at the given layout
     * gravity. That gravity places the view, while setGravity only centres the text inside it.
     */
    private TextView label(String text, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    public void setListener(VideoAdViewListener listener) {
        this.listener = listener;
    }

    public void bindData(AdItemData adItemData, View videoView) {
        // Adds the video view only when it has no parent, so binding twice with the same view does
        // not make addView throw. A view still held by another parent is skipped.
        if (videoView != null && videoView.getParent() == null) {
            videoFrame.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Requires a non-null item with at least one material, and reads only the first material.
        MaterialData material = adItemData.getMaterialList().get(0);
        endPage.setText(material.getTitle());
        // A null button text keeps the current label, which is the constructor's label unless it
        // was changed.
        if (material.getButtonText() != null) {
            actionButton.setText(material.getButtonText());
        }
    }

    /** The app's package is installed: the button opens it. */
    public void updateData(String pkgName) {
        actionButton.setText("打开");
    }

    public void onActionDone() {
        actionButton.setEnabled(true);
    }

    public void showLoading() {
        overlay(loadingView);
    }

    public void showPlaying() {
        overlay(null);
    }

    public void showEndPage() {
        overlay(endPage);
    }

    public void showPauseView() {
        overlay(pauseView);
    }

    /**
     * Shows at most one overlay. Passing one of the three shows it and hides the other two;
     * passing null hides all three, as showPlaying does.
     */
    private void overlay(View shown) {
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        pauseView.setVisibility(shown == pauseView ? VISIBLE : GONE);
        endPage.setVisibility(shown == endPage ? VISIBLE : GONE);
    }

    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    public void setSoundOn(boolean soundOn) {
        muteButton.setText(soundOn ? "静音" : "打开声音");
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (listener != null) {
            // Only ORIENTATION_LANDSCAPE counts as landscape; portrait and undefined both report
            // false.
            listener.onOrientationChanged(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (listener != null) {
            // INVISIBLE and GONE both report not visible.
            listener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onViewShow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onViewHide();
        }
    }

    public void release() {
        // Clearing the listener first means that removeView below, which may detach this view,
        // does not send onViewHide.
        listener = null;
        // Removing the video view frees it, so it can be added to another parent later.
        videoFrame.removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Receives the page's taps and window events. Each tap passes the tapped view and the position
     * from PositionClickListener.
     */
    public interface VideoAdViewListener {
        void onViewShow();

        void onViewHide();

        void onAction(int action);

        void onPendantClick(View view, int[] pos);

        void onExitClick(View view, int[] pos);

        void onPauseClick(View view, int[] pos);

        void onCloseClick(View view, int[] pos);

        void onMuteClick(View view, int[] pos);

        void onButtonClick(View view, int[] pos, ClickType clickType);

        void onAdClick(View view, int[] pos, ClickType clickType);

        void onOrientationChanged(boolean landScape);

        void onVisibilityChanged(boolean visible);
    }
}
