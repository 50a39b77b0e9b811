package com.ixtavio.cmn.ui.widget.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records where a touch went down and up, as {downX, downY, upX, upY} in the given array, and
 * lets the event go on to the click handling.
 */
public class LocationTouchListener implements View.OnTouchListener {

    private final int[] location;

    public LocationTouchListener(int[] location) {
        this.location = location;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            location[0] = (int) event.getRawX();
            location[1] = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            location[2] = (int) event.getRawX();
            location[3] = (int) event.getRawY();
        }
        return false;
    }
}
