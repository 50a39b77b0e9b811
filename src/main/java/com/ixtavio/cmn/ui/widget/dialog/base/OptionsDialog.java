/*
 * Applies the cancelable and touch-outside flags from DialogOptions to a Dialog; the theme comes
 * from the separate argument, not from options.theme.
 */
package com.ixtavio.cmn.ui.widget.dialog.base;

import android.app.Dialog;
import android.content.Context;

import com.ixtavio.cmn.ui.widget.dialog.options.DialogOptions;

/** A dialog set up from DialogOptions. */
public class OptionsDialog extends Dialog {

    public OptionsDialog(Context context, int theme, DialogOptions options) {
        super(context, theme);
        setCancelable(options.cancelable);
        setCanceledOnTouchOutside(options.canceledOnTouchOutside);
    }
}
