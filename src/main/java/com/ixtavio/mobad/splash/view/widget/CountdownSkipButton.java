/*
 * Draws a translucent black background shaped by the style and formats the countdown text to match
 * it.
 */
package com.ixtavio.mobad.splash.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.ixtavio.mobad.ad.params.ISkipViewAble;

/** The built-in skip button: "跳过 N" in a pill (style 1) or the seconds in a circle (style 0). */
public class CountdownSkipButton extends TextView implements ISkipViewAble {

    /**
     * Read by updateCountdown to pick the text format; any value other than 1 acts as style 0.
     */
    private int buttonStyle;

    public CountdownSkipButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setButtonStyle(0);
    }

    public void setButtonStyle(int style) {
        buttonStyle = style;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#66000000"));
        bg.setShape(style == 1 ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        // The 40 px radius rounds the rectangle into a pill for style 1; an oval ignores the
        // radius.
        bg.setCornerRadius(style == 1 ? 40f : 0f);
        setBackground(bg);
    }

    @Override
    public void updateCountdown(int seconds) {
        // For example, 3 shows "跳过 3" in style 1 and "3" otherwise; changing style later rebuilds
        // only the background, and the text changes at the next update.
        setText(buttonStyle == 1 ? "跳过 " + seconds : String.valueOf(seconds));
    }
}
