package com.ixtavio.mobad.render;

import com.ixtavio.mobad.render.data.RenderData;

/** A splash view rendered on the device from ad data. */
public interface ISplashView extends com.ixtavio.mobad.template.ISplashView {

    void setAdListener(SplashAdListener listener);

    @Override
    default void setListener(SplashAdListener listener) {
        setAdListener(listener);
    }

    void setRenderData(RenderData data);

    void onPause();

    void onResume();

    void release();
}
