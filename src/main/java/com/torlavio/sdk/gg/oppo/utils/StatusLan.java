/*
 * Puts the given activity into sticky immersive fullscreen, hiding the status and navigation bars
 * and laying content out beneath them; a null activity is ignored.
 */
package com.torlavio.sdk.gg.oppo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class StatusLan {
	@SuppressLint("WrongConstant")
	static public void hideStatusLan(Activity act){
		if (act == null) {
			 return;
		 }
		act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// Cutout mode exists only from API 28.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = act.getWindow().getAttributes();
	        // Short-edge mode lets the window draw into the display cutout area along the short
	        // edges instead of being kept below it.
	        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			act.getWindow().setAttributes(lp);
		}

	}
}
