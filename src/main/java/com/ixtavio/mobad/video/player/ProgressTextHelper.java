package com.ixtavio.mobad.video.player;

import android.content.Context;

import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.video.player.listener.VideoEventListener;

/**
 * The texts a video ad shows while it plays: the seconds left, and the question asked before it
 * is closed early. Once the video is complete or the ad was clicked, it closes without asking.
 */
public class ProgressTextHelper {

    private long position;
    private boolean completed;
    private boolean clicked;

    public ProgressTextHelper(Context context, VideoEventListener listener) {
    }

    public void setData(AdItemData adItemData, MaterialData material) {
        completed = false;
        clicked = false;
    }

    /** The texts do not name the app, so a change of its package changes nothing. */
    public void updateData(AdItemData data, String pkgName) {
    }

    public void refreshData(AdItemData data, String pkgName) {
    }

    public void updatePosition(long position) {
        this.position = position;
    }

    public void onComplete(long duration) {
        position = duration;
        completed = true;
    }

    public void onClick() {
        clicked = true;
    }

    public String getTipText(long duration) {
        long left = Math.max(0L, (duration - position + 999L) / 1000L);
        return completed || left == 0L ? "" : left + "秒";
    }

    public CharSequence getCloseConfirmText(long duration) {
        if (completed || clicked || duration <= 0L) {
            return "";
        }
        return "视频还剩" + getTipText(duration) + "，确定关闭吗？";
    }

    /** Holds nothing to free. */
    public void release() {
    }
}
