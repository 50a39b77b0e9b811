/*
 * Static factories for plain picture templates. Each builds a new TemplateView with the given
 * type, AdStyle.NONE, and neither a player nor a loader, so the three methods differ only in name.
 */
package com.ixtavio.mobad.template.interactive;

import android.content.Context;

import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateView;

/** Plain picture templates. */
public final class SimpleTemplates {

    private SimpleTemplates() {
    }

    public static ISplashView createType45(Context context, int type) {
        return new TemplateView(context, type, null, null, AdStyle.NONE);
    }

    public static ISplashView createType46(Context context, int type) {
        return new TemplateView(context, type, null, null, AdStyle.NONE);
    }

    public static ISplashView createType47(Context context, int type) {
        return new TemplateView(context, type, null, null, AdStyle.NONE);
    }
}
