package com.ixtavio.mobad.ad.banner;

import android.view.View;

public interface BannerAd {
    void load(String posId);

    /** The view the banner is drawn in; the app adds it to its layout. */
    View getView();

    /** Size in dp the network should render for. */
    void setScale(int width, int height);

    int getAdType();

    void release();
}
