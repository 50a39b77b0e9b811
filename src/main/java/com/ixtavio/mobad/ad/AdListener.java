package com.ixtavio.mobad.ad;

/** What every ad tells the app. */
public interface AdListener {
    void onAdReady();

    void onAdFailed(int code, String message);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
