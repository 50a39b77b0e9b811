/*
 * Implements ConfirmDialog with two separate PromptDialog instances on one activity. The alert and
 * the question are therefore shown and dismissed independently, and closing one never closes the
 * other.
 */
package com.ixtavio.mobad.video.player.view.common.dialog;

import android.app.Activity;

import com.ixtavio.cmn.ui.widget.dialog.DialogCallback;
import com.ixtavio.cmn.ui.widget.dialog.PromptDialog;

public class DefaultConfirmDialog implements ConfirmDialog {

    private final PromptDialog alert;
    private final PromptDialog confirm;

    public DefaultConfirmDialog(Activity activity) {
        alert = new PromptDialog(activity);
        confirm = new PromptDialog(activity);
    }

    @Override
    public void showAlert(String message, String button, DialogCallback.ButtonListener listener) {
        // The alert gets one button label, and null is passed in place of the second.
        alert.show(message, button, null, listener);
    }

    @Override
    public void dismissAlert() {
        alert.dismiss();
    }

    @Override
    public void showConfirm(CharSequence message, String first, String second, DialogCallback.ButtonListener listener) {
        confirm.show(message, first, second, listener);
    }

    @Override
    public void dismissConfirm() {
        confirm.dismiss();
    }
}
