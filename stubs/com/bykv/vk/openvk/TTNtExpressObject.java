/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/** A rendered-by-the-network ad: a labelled view once render() has run. */
public class TTNtExpressObject {
    private final Context context;
    private final String codeId;
    private ExpressNtInteractionListener listener;
    private TTVfDislike.DislikeInteractionCallback dislike;
    private View view;

    TTNtExpressObject(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public interface ExpressNtInteractionListener {
        void onShow(View view, int type);

        void onClicked(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface NtInteractionListener extends ExpressNtInteractionListener {
        void onDismiss();
    }

    public void setExpressInteractionListener(ExpressNtInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The interval is ignored here; the real SDK uses it to rotate carousel ads.
     */
    public void setSlideIntervalTime(int millis) {
    }

    public void setDislikeCallback(Activity activity, TTVfDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    /** Shown when attached, clicked when tapped, disliked on a long press. */
    public void render() {
        final View v = StandIn.label(context, "ad " + codeId);
        StandIn.onAttach(v, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShow(v, StandIn.interactionType);
                }
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (listener != null) {
                    listener.onClicked(clicked, StandIn.interactionType);
                }
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View pressed) {
                if (dislike != null) {
                    dislike.onShow();
                    // A long press picks "not interested" at once, with none of the real SDK's
                    // dislike choices shown.
                    dislike.onSelected(0, "not interested", false);
                }
                return true;
            }
        });
        view = v;
        if (listener != null) {
            // Reported synchronously with a fixed 360 by 57 size; the real SDK renders
            // asynchronously and reports the size it rendered.
            listener.onRenderSuccess(v, 360f, 57f);
        }
    }

    /** A dialog over the activity; closing it is the dismiss. */
    public void showInteractionExpressAd(Activity activity) {
        if (view == null) {
            render();
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener instanceof NtInteractionListener) {
                    ((NtInteractionListener) listener).onDismiss();
                }
            }
        });
        dialog.show();
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        listener = null;
    }
}
