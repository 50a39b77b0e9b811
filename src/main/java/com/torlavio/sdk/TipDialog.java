/*
 * Shows a tip dialog that cannot be cancelled and has two buttons: one dismisses it and starts
 * OppoSDK login again, the other dismisses it, finishes the activity and ends the process. Each
 * showTip call builds a fresh TipDialog and runs doShow. doShow shows the dialog before putting
 * the layout into its window, so the buttons are found only after show.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.torlavio.sdk.utils.ResourceHelper;

public class TipDialog {
    private Dialog dialog;

    public TipDialog(Activity activity){
        dialog  = new Dialog(activity, ResourceHelper.getIdentifier(activity, "R.style.mar_rn_verify_dialog"));
        // Back and outside touches are both blocked, so the dialog closes only through one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void doShow(final Activity activity){
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is set after show() on the window itself, so the button lookups below
        // must come after this line.
        window.setContentView(ResourceHelper.getIdentifier(activity, "R.layout.tip_dialog_layout"));
        Button exit = (Button) ResourceHelper.getViewByWindow(window, "R.id.exit_game");
        Button reVerify = (Button) ResourceHelper.getViewByWindow(window, "R.id.back_verify");

        reVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The dialog is dismissed before login is called again, so it does not stay over
                // the login flow.
                OppoSDK.getInstance().login();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                activity.finish();
                // finish() alone would close only this activity; System.exit(0) then ends the
                // whole process.
                System.exit(0);
            }
        });
    }

    public static void showTip(Activity activity){
        TipDialog tipDialog = new TipDialog(activity);
        tipDialog.doShow(activity);
    }
}
