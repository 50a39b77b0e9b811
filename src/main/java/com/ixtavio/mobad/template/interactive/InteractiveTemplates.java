/*
 * Static factories for tap-inviting picture templates. Each builds a new TemplateView with the
 * given type and style, and with no video player or material loader. The numbered methods differ
 * only in name: the type argument, not the method chosen, decides which template type is passed
 * on.
 */
package com.ixtavio.mobad.template.interactive;

import android.content.Context;

import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateView;

/** Picture templates that invite a tap in the given style. */
public final class InteractiveTemplates {

    /**
     * Private, so the class is used only through its static methods.
     */
    private InteractiveTemplates() {
    }

    public static ISplashView createType21(Context context, int type, AdStyle style) {
        return new TemplateView(context, type, null, null, style);
    }

    public static ISplashView createType22(Context context, int type, AdStyle style) {
        return new TemplateView(context, type, null, null, style);
    }

    public static ISplashView createType23(Context context, int type, AdStyle style) {
        return new TemplateView(context, type, null, null, style);
    }

    public static ISplashView createType24(Context context, int type, AdStyle style) {
        return new TemplateView(context, type, null, null, style);
    }

    public static ISplashView createType36(Context context, int type, AdStyle style) {
        return new TemplateView(context, type, null, null, style);
    }
}
