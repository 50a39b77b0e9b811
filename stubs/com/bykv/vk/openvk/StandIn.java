/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How the stand-in answers. Loads fail with 20001 for the code ids in NO_FILL and come back empty
 * for those in EMPTY; every other load gives one plain ad per requested count. Ads show as
 * labelled views: a tap is a click, a long press is "not interested", and videos and splashes
 * end after VIDEO_MILLIS.
 */
public final class StandIn {
    public static final Set<String> NO_FILL = ConcurrentHashMap.newKeySet();
    public static final Set<String> EMPTY = ConcurrentHashMap.newKeySet();
    public static final long VIDEO_MILLIS = 3000L;
    public static volatile int interactionType = 3;
    public static volatile int imageMode = 3;
    /** Where the ads say their images are. */
    public static volatile String materialUrl = "http://127.0.0.1/material";

    private StandIn() {
    }

    static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    static void onAttach(View view, final Runnable action) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
