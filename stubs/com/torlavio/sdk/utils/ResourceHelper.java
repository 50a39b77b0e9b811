// Stand-in for the game framework's ResourceHelper (a host program, not rebuilt): finds resources by
// "R.type.name".
package com.torlavio.sdk.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;

public class ResourceHelper {
    public static int getIdentifier(Context ctx, String name) {
        String[] parts = name.split("\\.");
        return ctx.getResources().getIdentifier(parts[2], parts[1], ctx.getPackageName());
    }

    public static int getResource(Context ctx, String name) {
        return getIdentifier(ctx, name);
    }

    public static View getViewByWindow(Window window, String name) {
        return window.findViewById(getIdentifier(window.getContext(), name));
    }
}
