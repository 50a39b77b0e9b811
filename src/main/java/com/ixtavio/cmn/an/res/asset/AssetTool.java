package com.ixtavio.cmn.an.res.asset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ixtavio.cmn.an.log.LogTool;

import java.io.InputStream;

public final class AssetTool {

    private AssetTool() {
    }

    /**
     * Decodes an image from the assets. Never null: a missing or broken asset gives a
     * transparent drawable, since callers set bounds on the result at once.
     */
    public static Drawable getDrawable(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Drawable d = Drawable.createFromResourceStream(context.getResources(), null, in, name);
            if (d != null) {
                return d;
            }
        } catch (Exception e) {
            LogTool.warn("AssetTool", "getDrawable " + name, e);
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
