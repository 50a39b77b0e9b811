package com.ixtavio.mobad.template.interactive;

import android.content.Context;

import com.ixtavio.mobad.template.TemplateConfig;
import com.ixtavio.mobad.template.TemplateView;

/** Type 42, drawn with the settings the app gave through AdFactory.setConfig. */
public class MixedTemplate extends TemplateView {

    private final TemplateConfig config;

    public MixedTemplate(Context context, int type, TemplateConfig config) {
        super(context, type, null, null, AdStyle.NONE);
        this.config = config;
    }
}
