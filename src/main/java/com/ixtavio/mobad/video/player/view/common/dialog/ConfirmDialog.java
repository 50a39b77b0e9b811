package com.ixtavio.mobad.video.player.view.common.dialog;

import com.ixtavio.cmn.ui.widget.dialog.DialogCallback;

/** The alert and the two-choice question a video ad asks. */
public interface ConfirmDialog {
    void showAlert(String message, String button, DialogCallback.ButtonListener listener);

    void dismissAlert();

    void showConfirm(CharSequence message, String first, String second, DialogCallback.ButtonListener listener);

    void dismissConfirm();
}
