/*
 * Static factories for portrait video templates. Each builds a new TemplateView with the caller's
 * player, the caller's material loader and AdStyle.NONE. The two methods differ only in name, and
 * the type argument is passed through unchanged.
 */
package com.ixtavio.mobad.template.standard;

import android.content.Context;

import com.ixtavio.mobad.material.MaterialLoader;
import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.interactive.AdStyle;
import com.ixtavio.mobad.video.player.VideoPlayer;

/** Portrait video templates. */
public final class VerticalVideoTemplates {

    private VerticalVideoTemplates() {
    }

    public static ISplashView createType13(Context context, int type, VideoPlayer player, MaterialLoader loader) {
        return new TemplateView(context, type, player, loader, AdStyle.NONE);
    }

    public static ISplashView createType15(Context context, int type, VideoPlayer player, MaterialLoader loader) {
        return new TemplateView(context, type, player, loader, AdStyle.NONE);
    }
}
