package com.ixtavio.mobad.ad.splash;

import android.view.View;

import com.ixtavio.mobad.ad.params.ISkipViewAble;

import java.util.List;

/** A skip control the app supplies in place of the built-in countdown button. */
public interface SkipView extends ISkipViewAble {
    View getView();

    /** The views that skip the ad when clicked. */
    List<View> getClickViews();
}
