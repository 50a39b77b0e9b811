/*
 * Holds the two-button listener that PromptDialog calls with the clicked view and its click
 * position.
 */
package com.ixtavio.cmn.ui.widget.dialog;

import android.view.View;

public final class DialogCallback {

    private DialogCallback() {
    }

    public interface ButtonListener {
        void onFirstClick(View view, int[] location);

        void onSecondClick(View view, int[] location);
    }
}
