// Stand-in for the game framework's StoreUtils (a host program, not rebuilt): flags in SharedPreferences.
package com.torlavio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreUtils {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("mar_store", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }
}
