/*
 * Static factories for picture templates fed by a material loader. Each builds a new TemplateView
 * with the given type and loader, no video player and AdStyle.NONE. All eight methods construct it
 * the same way, so the template type comes only from the type argument and not from the number in
 * the method name. Each call returns a fresh view, and nothing is cached.
 */
package com.ixtavio.mobad.template.standard;

import android.content.Context;

import com.ixtavio.mobad.material.MaterialLoader;
import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.interactive.AdStyle;

/** Picture templates whose material comes through the loader. */
public final class StandardTemplates {

    /**
     * Private, so no instance is ever made and callers use the static methods.
     */
    private StandardTemplates() {
    }

    /**
     * For example, createType5(ctx, 9, loader) builds a view of type 9, because the type is passed
     * through untouched.
     */
    public static ISplashView createType5(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }

    public static ISplashView createType7(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }

    public static ISplashView createType8(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }

    public static ISplashView createType9(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }

    public static ISplashView createType48(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }

    public static ISplashView createType50(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }

    public static ISplashView createType51(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }

    public static ISplashView createType52(Context context, int type, MaterialLoader loader) {
        return new TemplateView(context, type, null, loader, AdStyle.NONE);
    }
}
