/*
 * Builds the image-and-text block side by side, counting a click on it as ClickType.NonClickBt.
 */
package com.ixtavio.mobad.splash.view.material;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.mobad.cmn.biz.ui.ClickType;
import com.ixtavio.mobad.model.data.MaterialFileData;

/** Landscape picture and text: the picture beside the title and description. */
public class LandGraphicMixMaterial extends MaterialView {

    public LandGraphicMixMaterial(Context context, String title, String desc, MaterialFileData file) {
        super(layout(context, LinearLayout.HORIZONTAL, file, title, desc), ClickType.NonClickBt);
    }

    /**
     * Shared with PortGraphicMixMaterial: orientation decides whether image and texts sit side by
     * side or stack.
     */
    static View layout(Context context, int orientation, MaterialFileData file, String... texts) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(orientation);
        boolean vertical = orientation == LinearLayout.VERTICAL;
        int match = LinearLayout.LayoutParams.MATCH_PARENT;
        // Weight 1 with a zero size along the orientation makes the image take all the space the
        // text block leaves, matching the parent across it; for example, HORIZONTAL gives width 0
        // and height MATCH_PARENT.
        root.addView(image(context, file), new LinearLayout.LayoutParams(vertical ? match : 0, vertical ? 0 : match, 1f));
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        // Each text becomes a black TextView in the order given; a null text shows nothing.
        for (String s : texts) {
            TextView tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setText(s);
            text.addView(tv);
        }
        // Added after the image with default params, so the texts sit to the right of it or below
        // it.
        root.addView(text);
        return root;
    }
}
