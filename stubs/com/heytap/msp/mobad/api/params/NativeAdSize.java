// Stand-in for the ad network SDK's NativeAdSize (an ad service, not served): the template's size; null means the default.
package com.heytap.msp.mobad.api.params;

public class NativeAdSize {
}
