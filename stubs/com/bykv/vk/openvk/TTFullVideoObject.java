/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen video: a dialog with the video, a download bar (tap: bar click) and a close
 * button (before the end: skip). The video ends after StandIn.VIDEO_MILLIS.
 */
public class TTFullVideoObject {
    private final String codeId;
    private FullVideoVsInteractionListener listener;
    private boolean showBar;
    private boolean complete;

    TTFullVideoObject(String codeId) {
        this.codeId = codeId;
    }

    public interface FullVideoVsInteractionListener {
        void onClose();

        void onShow();

        void onVideoBarClick();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullVideoVsInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDownLoadBar(boolean show) {
        showBar = show;
    }

    public int getInteractionType() {
        return StandIn.interactionType;
    }

    public void showFullVideoVs(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(StandIn.label(activity, "video " + codeId));
        TextView bar = StandIn.label(activity, "download");
        bar.setVisibility(showBar ? View.VISIBLE : View.GONE);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoBarClick();
            }
        });
        page.addView(bar);
        TextView close = StandIn.label(activity, "close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!complete) {
                    listener.onSkippedVideo();
                }
                dialog.dismiss();
            }
        });
        page.addView(close);
        dialog.setContentView(page);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onClose();
            }
        });
        dialog.show();
        listener.onShow();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    complete = true;
                    listener.onVideoComplete();
                }
            }
        }, StandIn.VIDEO_MILLIS);
    }
}
