/*
 * Static factories for tap-inviting video templates. Each returns a new TemplateView that holds
 * the caller's player and style and has no material loader. The three methods build identically,
 * so only the type argument tells them apart.
 */
package com.ixtavio.mobad.template.interactive;

import android.content.Context;

import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.video.player.VideoPlayer;

/** Video templates that invite a tap in the given style. */
public final class InteractiveVideoTemplates {

    /**
     * The private constructor keeps the class static-only.
     */
    private InteractiveVideoTemplates() {
    }

    public static ISplashView createType25(Context context, int type, VideoPlayer player, AdStyle style) {
        return new TemplateView(context, type, player, null, style);
    }

    public static ISplashView createType26(Context context, int type, VideoPlayer player, AdStyle style) {
        return new TemplateView(context, type, player, null, style);
    }

    public static ISplashView createType37(Context context, int type, VideoPlayer player, AdStyle style) {
        return new TemplateView(context, type, player, null, style);
    }
}
