/*
 * Told by a NativeAdData when its bound views are clicked or shown.
 */
package com.ixtavio.mobad.adapter.nativead;

public interface AdClickListener {
    void onAdClick();

    void onAdShow();
}
