package com.ixtavio.mobad.splash.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The bar at the bottom of a splash that leads to the ad's page or app. */
public class BottomConvertBar extends TextView {

    public BottomConvertBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#99000000"));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /** The ad's text, with a play mark when the ad is a video. */
    public void bindData(String text, boolean hasVideo) {
        String shown = TextUtils.isEmpty(text) ? "点击跳转详情页或第三方应用" : text;
        setText(hasVideo ? "▶ " + shown : shown);
    }

    /** Ad mark, title and description on one bar. */
    public void bindDetailData(String adText, String title, String desc, boolean hasVideo) {
        bindData(TextUtils.join(" · ", new String[]{String.valueOf(adText), String.valueOf(title), String.valueOf(desc)}), hasVideo);
    }
}
