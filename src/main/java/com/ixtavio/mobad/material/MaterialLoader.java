package com.ixtavio.mobad.material;

import android.graphics.Bitmap;

/** Fetches the material image of a position, sized for the template. */
public interface MaterialLoader {

    void load(String posId, String appVersion, int width, int height, Callback callback);

    interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed(String reason);
    }
}
