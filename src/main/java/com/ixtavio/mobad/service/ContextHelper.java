package com.ixtavio.mobad.service;

import android.content.Context;
import android.view.ContextThemeWrapper;

public final class ContextHelper {

    private ContextHelper() {
    }

    /** Gives views built from an application context a light theme to inflate with. */
    public static Context wrap(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }
}
