package com.ixtavio.mobad.cmn.ad.text;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.mobad.model.data.AdItemData;

public final class AdTextHelper {

    private AdTextHelper() {
    }

    /**
     * The ad mark: the ad's logo text, else "广告", followed by the ad source when withSource is
     * set and the source is known.
     */
    public static String getText(Context context, AdItemData ad, boolean withSource) {
        if (ad == null) {
            return "";
        }
        String text = TextUtils.isEmpty(ad.getLogoText()) ? "广告" : ad.getLogoText();
        if (withSource && !TextUtils.isEmpty(ad.getAdSource())) {
            text = text + " " + ad.getAdSource();
        }
        return text;
    }
}
