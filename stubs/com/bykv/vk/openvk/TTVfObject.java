/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/** A native ad: texts, images, and a video view that plays for StandIn.VIDEO_MILLIS once attached. */
public class TTVfObject extends TTNtObject {
    private final Context context;
    private final String codeId;
    private VideoVfListener videoListener;
    private View adView;

    TTVfObject(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public interface VideoVfListener {
        void onVideoLoad(TTVfObject ad);

        void onVideoError(int code, int extra);

        void onVideoStartPlay(TTVfObject ad);

        void onVideoContinuePlay(TTVfObject ad);

        void onProgressUpdate(long current, long duration);

        void onVideoComplete(TTVfObject ad);

        void onVideoPaused(TTVfObject ad);
    }

    /**
     * In this stub the title is fixed text built from the code id, whereas the SDK gives the
     * served ad's own title.
     */
    public String getTitle() {
        return "ad " + codeId;
    }

    public String getDescription() {
        return "about " + codeId;
    }

    public String getButtonText() {
        return "open";
    }

    public TTImage getIcon() {
        return new TTImage(StandIn.materialUrl + "/" + codeId + "-icon.png");
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(StandIn.materialUrl + "/" + codeId + ".png"));
    }

    public int getImageMode() {
        return StandIn.imageMode;
    }

    /** Seconds. */
    public double getVideoDuration() {
        return StandIn.VIDEO_MILLIS / 1000.0;
    }

    /**
     * In this stub, once the view is attached, the video only reports load and start, then
     * complete after StandIn.VIDEO_MILLIS. Progress, pause, resume and error are never reported,
     * unlike a real player. A listener set after attaching hears nothing.
     */
    public View getAdView() {
        if (adView == null) {
            adView = StandIn.label(context, "video " + codeId);
            StandIn.onAttach(adView, new Runnable() {
                @Override
                public void run() {
                    final VideoVfListener l = videoListener;
                    if (l == null) {
                        return;
                    }
                    l.onVideoLoad(TTVfObject.this);
                    l.onVideoStartPlay(TTVfObject.this);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            l.onVideoComplete(TTVfObject.this);
                        }
                    }, StandIn.VIDEO_MILLIS);
                }
            });
        }
        return adView;
    }

    /** Taps on the views are clicks (creative clicks for creativeViews); the container showing is the show. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           final List<View> creativeViews, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (creativeViews.contains(v)) {
                        listener.onCreativeClick(v, TTVfObject.this);
                    } else {
                        listener.onClicked(v, TTVfObject.this);
                    }
                }
            });
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                listener.onShow(TTVfObject.this);
            }
        };
        if (container.isAttachedToWindow()) {
            show.run();
        } else {
            StandIn.onAttach(container, show);
        }
    }

    public void setVideoListener(VideoVfListener listener) {
        videoListener = listener;
    }
}
