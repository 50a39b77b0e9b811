/*
 * Receives either the loaded list of NativeAdData or a failure code and message.
 */
package com.ixtavio.mobad.ad.nativead;

import com.ixtavio.mobad.adapter.nativead.NativeAdData;

import java.util.List;

public interface NativeAdvanceAdListener {
    void onAdSuccess(List<NativeAdData> ads);

    void onAdFailed(int code, String message);
}
