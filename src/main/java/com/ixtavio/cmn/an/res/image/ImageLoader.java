/*
 * Loads a drawable from the app's assets through AssetTool, which gives a transparent drawable
 * instead of null on failure.
 */
package com.ixtavio.cmn.an.res.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixtavio.cmn.an.res.asset.AssetTool;

public final class ImageLoader {

    private ImageLoader() {
    }

    public static Drawable loadAssetDrawable(Context context, String name) {
        return AssetTool.getDrawable(context, name);
    }
}
