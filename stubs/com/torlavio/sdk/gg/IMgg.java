// Stand-in for the game framework's IMgg (a host program, not rebuilt): the ad calls the game makes.
package com.torlavio.sdk.gg;

public interface IMgg {
    boolean isSupportMethod(String methodName);

    void showBanner(int style);

    void hideBanner();

    boolean getIntersFlag();

    void showInters();

    boolean getIntersVideoFlag();

    void showIntersVideo();

    void setListener(IAdListener listener);

    void showSplash();

    boolean getVideoFlag();

    void showVideo();

    boolean getBigNativeFlag();

    void showBigNative();

    void hideBigNative();

    void checkBigNative();

    boolean getNativeIntersFlag();

    void showNativeInters();

    void showNativeBanner();

    void hideNativeBanner();

    void hideFloatIcon();

    void checkBannerNative();

    boolean getFloatIconFlag();

    void showFloatIcon(double xRatio, double yRatio);

    boolean getNavigatePasterFlag();

    void showNavigatePaster();

    void hideNavigatePaster();

    void reportNavigatePasterClick();
}
