// Stand-in for the ad network SDK's SplashAd (an ad service, not served; not rebuilt): on creation shows a plain view
// over the activity and dismisses it after SHOW_MILLIS, or fails when no ad can be had.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class SplashAd extends StandInAd {
    public static final long SHOW_MILLIS = 3000;
    private final ISplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(activity, posId);
        if (posId == null || posId.length() == 0) throw new IllegalArgumentException("empty splash position id");
        this.listener = listener;
        String reason = noFill();
        if (reason != null) {
            listener.onAdFailed(-1, reason);
            return;
        }
        activity.addContentView(plainView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        handler.postDelayed(dismiss, SHOW_MILLIS);
    }

    @Override
    public void click() {
        listener.onAdClick();
    }

    /** The user skips the ad, or its time runs out. */
    @Override
    public void close() {
        handler.removeCallbacks(dismiss);
        listener.onAdDismissed();
    }

    @Override
    public void destroyAd() {
        handler.removeCallbacks(dismiss);
        super.destroyAd();
    }
}
