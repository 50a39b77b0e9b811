// Stand-in for the ad network SDK's INativeTempletAdView (an ad service, not served).
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeTempletAdView {
    View getAdView();

    void render();

    void destroy();
}
