/*
 * Robolectric tests for two screen helpers. TipDialog.showTip must show a dialog whose back_verify
 * button dismisses it, after which Game.reported("login") must hold. StatusLan.hideStatusLan must
 * leave the activity window in immersive-sticky mode with navigation hidden and in short-edges
 * cutout mode.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.torlavio.sdk.gg.oppo.utils.StatusLan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    @Test
    public void tipDialogRetryDismissesAndLogsIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MARSDK is a singleton that outlives a single test, so its reports list is emptied before
        // this test adds anything to it.
        MARSDK.getInstance().reports.clear();
        TipDialog.showTip(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button id is resolved at runtime by resource name in the activity's own package
        // rather than through a generated R constant.
        dialog.findViewById(activity.getResources().getIdentifier("back_verify", "id", activity.getPackageName())).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Game.reported("login"));
    }

    @Test
    public void hideStatusLanGoesImmersiveIntoTheCutout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatusLan.hideStatusLan(activity);
        // The null call only has to return without throwing; the flags checked below still come
        // from the first call.
        StatusLan.hideStatusLan(null);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // Cutout mode is a window layout attribute, so it is read from the window's attributes
        // rather than from the decor view's flags.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
