package com.ixtavio.mobad.splash.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.widget.click.PositionClickListener;
import com.ixtavio.mobad.cmn.biz.ui.ClickType;
import com.ixtavio.mobad.splash.view.callback.SplashViewCallback;

public final class SplashViewUtils {

    private SplashViewUtils() {
    }

    /** A click on the view goes to the callback as a click of the given type. */
    public static void bindClickListener(View view, final ClickType clickType, final SplashViewCallback callback) {
        view.setOnClickListener(new PositionClickListener() {
            @Override
            public void onViewClicked(View clickedView, int[] clickPosition) {
                if (callback != null) {
                    callback.onAdViewClicked(clickedView, clickPosition, clickType);
                }
            }
        });
    }

    public static void addView(ViewGroup parent, View child, RelativeLayout.LayoutParams lp) {
        if (parent != null && child != null && child.getParent() == null) {
            parent.addView(child, lp);
        }
    }

    /** The app's bottom area takes the lowest sixth of the screen. */
    public static int getBottomAreaHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels / 6;
    }

    /** Widgets at the top keep clear of the status bar. */
    public static float getTopMarginDp(Context context) {
        return 36f;
    }
}
