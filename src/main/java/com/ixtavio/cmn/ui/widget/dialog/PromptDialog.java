/*
 * Wraps a ConfirmPanel in a Dialog. show(...) fills in the message and button texts, maps the
 * panel's positive click to the listener's first click and its negative click to the second, then
 * shows the dialog.
 */
package com.ixtavio.cmn.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixtavio.cmn.ui.widget.dialog.listener.DialogClickListener;
import com.ixtavio.cmn.ui.widget.dialog.panel.ConfirmPanel;

/**
 * A dialog with a message and up to two buttons: the first is the panel's positive button, the
 * second its negative one.
 */
public class PromptDialog extends Dialog {

    private final ConfirmPanel panel;

    public PromptDialog(Activity activity) {
        super(activity);
        // 0.05f sets the side padding to 5% of screen width, for example 54px on a 1080px-wide
        // screen.
        panel = new ConfirmPanel(activity, 0.05f);
        setContentView(panel.getView());
        // Neither the back key nor a touch outside cancels it, so it stays up until dismiss() is
        // called.
        setCancelable(false);
    }

    public void show(CharSequence message, String first, String second, final DialogCallback.ButtonListener listener) {
        panel.setMessage(message);
        panel.setPositiveText(first);
        panel.setNegativeText(second);
        // Each show replaces the previous listener; with a null listener, clicks do nothing.
        panel.setClickListener(new DialogClickListener() {
            @Override
            public void onNegativeClick(View view, int[] location) {
                if (listener != null) {
                    listener.onSecondClick(view, location);
                }
            }

            @Override
            public void onPositiveClick(View view, int[] location) {
                if (listener != null) {
                    listener.onFirstClick(view, location);
                }
            }
        });
        show();
    }
}
