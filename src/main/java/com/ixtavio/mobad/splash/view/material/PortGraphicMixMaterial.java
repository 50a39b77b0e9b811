package com.ixtavio.mobad.splash.view.material;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixtavio.mobad.cmn.biz.ui.ClickType;
import com.ixtavio.mobad.model.data.MaterialFileData;

/** Portrait picture and text: the picture over the title, description and ad mark. */
public class PortGraphicMixMaterial extends MaterialView {

    public PortGraphicMixMaterial(Context context, String title, String desc, String adText, MaterialFileData file) {
        super(LandGraphicMixMaterial.layout(context, LinearLayout.VERTICAL, file, title, desc, adText),
                ClickType.NonClickBt);
    }
}
