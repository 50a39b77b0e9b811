/*
 * Callbacks a splash view sends to whoever drives it: clicks on skip, ad content or volume switch,
 * and window changes.
 */
package com.ixtavio.mobad.splash.view.callback;

import android.view.View;

import com.ixtavio.mobad.cmn.biz.ui.ClickType;

public interface SplashViewCallback {
    void onSkipViewClicked(View view, int[] clickPosition);

    void onWindowVisibilityChanged(boolean visible);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onAdViewClicked(View view, int[] clickPosition, ClickType clickType);

    void onVolumeSwitchClicked();
}
