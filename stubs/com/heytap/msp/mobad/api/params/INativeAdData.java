// Stand-in for the ad network SDK's INativeAdData (an ad service, not served).
package com.heytap.msp.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
    boolean isAdValid();

    List<INativeAdFile> getIconFiles();

    List<INativeAdFile> getImgFiles();

    String getTitle();

    String getDesc();

    INativeAdFile getLogoFile();

    void onAdClick(View view);

    void onAdShow(View view);
}
