// Stand-in for the ad network SDK's INativeAdFile (an ad service, not served).
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
