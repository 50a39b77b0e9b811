package com.ixtavio.mobad.cmn.biz.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.mobad.model.data.AdItemData;

public final class ClickChecker {

    private ClickChecker() {
    }

    /** Any click on an ad that has data goes on. */
    public static boolean isClickAllowed(AdItemData adItemData, ClickType clickType) {
        return adItemData != null && clickType != null;
    }

    /** The logo image from the material cache, or null when it was not downloaded. */
    public static Drawable loadLogoDrawable(Context context, String url) {
        Bitmap bitmap = BitmapFactory.decodeFile(FilePathTool.getCacheFilePath(context, url));
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
