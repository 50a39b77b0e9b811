/*
 * Converts between dp and pixels using the display density, and reads the screen width in pixels.
 */
package com.ixtavio.cmn.an.sys.display;

import android.content.Context;

public final class DisplayTool {

    private DisplayTool() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values, e.g. 10dp at density 2.75 is 27.5
        // and gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
