package com.ixtavio.mobad.adapter.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/** One native ad's data, laid out by the app: bind the click views first, then the media view. */
public interface NativeAdData {
    String getAdMark();

    String getTitle();

    String getDescription();

    String getButtonText();

    void bindMediaView(Context context, FrameLayout mediaView, AdEventListener listener);

    void removeMediaView();

    void bindClickViews(Context context, FrameLayout container, List<View> clickViews);

    void setClickListener(AdClickListener listener);

    List<ImageInfo> getIconList();

    List<ImageInfo> getImageList();

    int getImageMode();

    boolean isVideoAd();

    /** Milliseconds. */
    int getVideoDuration();

    ImageInfo getCoverImage();
}
