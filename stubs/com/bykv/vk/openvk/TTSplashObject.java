/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A splash: shown once attached, it times over after StandIn.VIDEO_MILLIS unless skipped first. */
public class TTSplashObject {
    private final Context context;
    private final String codeId;
    private SplashInteractionListener listener;
    private View view;
    private boolean ended;

    TTSplashObject(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public interface SplashInteractionListener {
        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onSkip();

        void onTimeOver();
    }

    public void setSplashInteractionListener(SplashInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (view != null) {
            return view;
        }
        final FrameLayout frame = new FrameLayout(context);
        View ad = StandIn.label(context, "splash " + codeId);
        // A tap only calls onClicked here; the real SDK also opens the ad's destination.
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked(v, StandIn.interactionType);
            }
        });
        frame.addView(ad);
        TextView skip = StandIn.label(context, "skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended) {
                    ended = true;
                    listener.onSkip();
                }
            }
        });
        frame.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        StandIn.onAttach(frame, new Runnable() {
            @Override
            public void run() {
                listener.onShow(frame, StandIn.interactionType);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ended) {
                            ended = true;
                            listener.onTimeOver();
                        }
                    }
                }, StandIn.VIDEO_MILLIS);
            }
        });
        view = frame;
        return view;
    }
}
