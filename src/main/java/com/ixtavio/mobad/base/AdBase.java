package com.ixtavio.mobad.base;

import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.mobad.ad.AdListener;

import java.util.concurrent.Callable;

/**
 * The state every ad goes through, and the listener calls that go with it:
 * 0 idle, 1 loading, 2 loaded, 3 shown, 4 closed, 5 released. A load that has not answered
 * within the timeout fails; answers that come late, or after release, are dropped.
 */
public abstract class AdBase {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOADED = 2;
    public static final int STATUS_RELEASED = 5;

    private final AdListener listener;
    private final long timeoutMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (status == STATUS_LOADING) {
                notifyLoadFail(-1, "load timed out");
            }
        }
    };
    private volatile int status;

    protected AdBase(long timeoutMs, AdListener listener) {
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    /** False when the ad is released. */
    protected boolean loading() {
        if (status == STATUS_RELEASED) {
            return false;
        }
        status = STATUS_LOADING;
        if (timeoutMs > 0) {
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, timeoutMs);
        }
        return true;
    }

    /** Runs setup, if any, and marks the ad loaded when it agrees; false when the answer is not awaited. */
    protected boolean notifyLoadSuccess(Callable<Boolean> setup) {
        if (status != STATUS_LOADING) {
            return false;
        }
        try {
            if (setup != null && !Boolean.TRUE.equals(setup.call())) {
                notifyLoadFail(-1, "load rejected");
                return false;
            }
        } catch (Exception e) {
            LogTool.warn("AdBase", "load setup", e);
            notifyLoadFail(-1, String.valueOf(e.getMessage()));
            return false;
        }
        handler.removeCallbacks(timeout);
        status = STATUS_LOADED;
        if (listener != null) {
            listener.onAdReady();
        }
        return true;
    }

    protected void notifyLoadFail(int code, String message) {
        if (status == STATUS_RELEASED) {
            return;
        }
        handler.removeCallbacks(timeout);
        status = 0;
        if (listener != null) {
            listener.onAdFailed(code, message);
        }
    }

    /** False, telling the listener, unless the ad is loaded. */
    protected boolean canShow() {
        if (status == STATUS_LOADED) {
            return true;
        }
        if (listener != null) {
            listener.onAdFailed(-2, "ad not loaded");
        }
        return false;
    }

    protected void notifyShow() {
        if (status != STATUS_RELEASED) {
            status = 3;
        }
        if (listener != null) {
            listener.onAdShow();
        }
    }

    protected void notifyClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    protected void notifyClose() {
        if (status != STATUS_RELEASED) {
            status = 4;
        }
        if (listener != null) {
            listener.onAdClose();
        }
    }

    protected void released() {
        handler.removeCallbacks(timeout);
        status = STATUS_RELEASED;
    }
}
