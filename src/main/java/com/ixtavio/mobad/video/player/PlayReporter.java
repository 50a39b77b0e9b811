/*
 * Forwards a video ad's progress, completion, errors and close position to a VideoEventListener.
 * setData records the duration that the complete and close messages include; until setData is
 * called, the duration reads 0. After release, every report is dropped.
 */
package com.ixtavio.mobad.video.player;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.video.player.listener.VideoEventListener;

/** Reports how far a video ad was played to the ad's event listener. */
public class PlayReporter {

    private final String posId;
    private VideoEventListener listener;
    private long duration;

    public PlayReporter(Context context, String posId, VideoEventListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setData(AdItemData adItemData, MaterialData material, long duration) {
        this.duration = duration;
    }

    public void updatePosition(long position) {
        if (listener != null) {
            listener.onProgress(position);
        }
    }

    public void reportComplete() {
        if (listener != null) {
            listener.onMessage("complete " + posId + " " + duration);
        }
    }

    public void reportError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Sends the played share as text. For example, playPosition 5000 with duration 15000 gives
     * "played 5000/15000".
     */
    public void reportClose(View view, int[] position, long playPosition) {
        if (listener != null) {
            listener.onMessage("played " + playPosition + "/" + duration);
        }
    }

    /**
     * Nulls the listener. Every report method checks for null, so later calls do nothing.
     */
    public void release() {
        listener = null;
    }
}
