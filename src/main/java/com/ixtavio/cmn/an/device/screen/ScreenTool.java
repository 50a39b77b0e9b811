/*
 * Converts dp to pixels by passing the call to DisplayTool.dip2px.
 */
package com.ixtavio.cmn.an.device.screen;

import android.content.Context;

import com.ixtavio.cmn.an.sys.display.DisplayTool;

public final class ScreenTool {

    private ScreenTool() {
    }

    public static int dip2px(Context context, float dp) {
        return DisplayTool.dip2px(context, dp);
    }
}
