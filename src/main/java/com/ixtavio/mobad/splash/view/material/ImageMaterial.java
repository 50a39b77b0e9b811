/*
 * Wraps one image view of the material's cached file; a click on it is passed on as
 * ClickType.NonClickBt.
 */
package com.ixtavio.mobad.splash.view.material;

import android.content.Context;

import com.ixtavio.mobad.cmn.biz.ui.ClickType;
import com.ixtavio.mobad.model.data.MaterialFileData;

/** A full-size picture. */
public class ImageMaterial extends MaterialView {

    public ImageMaterial(Context context, MaterialFileData file) {
        super(image(context, file), ClickType.NonClickBt);
    }
}
