package com.ixtavio.cmn.widget.click;

import android.view.View;

/**
 * A click listener that also reports where the click was: the clicked view's centre on screen,
 * as {downX, downY, upX, upY}.
 */
public abstract class PositionClickListener implements View.OnClickListener {

    public abstract void onViewClicked(View view, int[] clickPosition);

    @Override
    public void onClick(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        int x = xy[0] + v.getWidth() / 2;
        int y = xy[1] + v.getHeight() / 2;
        onViewClicked(v, new int[]{x, y, x, y});
    }
}
