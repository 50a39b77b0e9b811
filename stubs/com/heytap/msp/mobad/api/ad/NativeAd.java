// Stand-in for the ad network SDK's NativeAd (an ad service, not served; not rebuilt): loads one plain ad item (title
// and description, no image files) and counts the shows and clicks the plug-in reports on it.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.Collections;
import java.util.List;

public class NativeAd extends StandInAd {
    private final INativeAdListener listener;
    public int shows;
    public int clicks;
    /** The host clears it to let the item go stale. */
    public boolean valid = true;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        super(context, posId);
        this.listener = listener;
    }

    public void loadAd() {
        String reason = noFill();
        if (reason != null) {
            listener.onAdFailed(new NativeAdError(-1, reason));
            return;
        }
        listener.onAdSuccess(Collections.<INativeAdData>singletonList(new INativeAdData() {
            @Override
            public boolean isAdValid() {
                return valid;
            }

            @Override
            public List<INativeAdFile> getIconFiles() {
                return Collections.emptyList();
            }

            @Override
            public List<INativeAdFile> getImgFiles() {
                return Collections.emptyList();
            }

            @Override
            public String getTitle() {
                return "Ad " + posId;
            }

            @Override
            public String getDesc() {
                return "Plain native ad";
            }

            @Override
            public INativeAdFile getLogoFile() {
                return null;
            }

            @Override
            public void onAdClick(View view) {
                clicks++;
            }

            @Override
            public void onAdShow(View view) {
                shows++;
            }
        }));
    }
}
