package com.ixtavio.mobad.splash.view.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.mobad.cmn.biz.ui.ClickType;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.splash.view.SplashViewUtils;
import com.ixtavio.mobad.splash.view.callback.SplashViewCallback;

import java.io.File;

/** The media part of a splash; a click on it goes to the callback as the given click type. */
public abstract class MaterialView {

    private final View view;
    private final ClickType clickType;

    protected MaterialView(View view, ClickType clickType) {
        this.view = view;
        this.clickType = clickType;
    }

    public View getView() {
        return view;
    }

    public void setCallback(SplashViewCallback callback) {
        SplashViewUtils.bindClickListener(view, clickType, callback);
    }

    public void release() {
        view.setOnClickListener(null);
    }

    /** An image view showing the downloaded file of the material; empty when it is missing. */
    protected static ImageView image(Context context, MaterialFileData file) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        File cached = file == null ? null : new File(FilePathTool.getCacheFilePath(context, file.getUrl()));
        Bitmap bitmap = cached != null && cached.isFile() ? BitmapFactory.decodeFile(cached.getPath()) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }
}
