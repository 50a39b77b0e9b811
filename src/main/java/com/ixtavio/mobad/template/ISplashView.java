package com.ixtavio.mobad.template;

import android.view.View;

/** A splash ad view; the app attaches getView() to its window. */
public interface ISplashView {

    void setListener(SplashAdListener listener);

    View getView();

    interface SplashAdListener {
        /** Elapsed and total milliseconds, once a second. */
        void onCountdown(long elapsed, long total);

        void onAdShown();

        void onTimeOut(long elapsed, long total);

        void onSkipClicked(View view, int[] location);

        void onVideoClicked(View view, int[] location);

        void onBottomButtonClicked(View view, int[] location);

        void onNonClickButtonClicked(View view, int[] location);
    }
}
