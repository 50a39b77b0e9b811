/*
 * ConfirmPanel's button callbacks, each given the view and its click position.
 */
package com.ixtavio.cmn.ui.widget.dialog.listener;

import android.view.View;

public interface DialogClickListener {
    void onNegativeClick(View view, int[] location);

    void onPositiveClick(View view, int[] location);
}
