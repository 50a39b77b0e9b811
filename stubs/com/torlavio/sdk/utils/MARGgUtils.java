// Stand-in for the game framework's MARGgUtils (a host program, not rebuilt): a banner container over the
// game's content, at the bottom (0) or top (any other position).
package com.torlavio.sdk.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MARGgUtils {
    public static ViewGroup generateBannerViewContainer(Activity activity, int showPos) {
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, showPos == 0 ? Gravity.BOTTOM : Gravity.TOP);
        activity.addContentView(container, lp);
        return container;
    }
}
