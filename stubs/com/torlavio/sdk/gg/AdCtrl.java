// Stand-in for the game framework's AdCtrl (a host program, not rebuilt): on each initAd makes one AdInst per
// ad type that has ids, through the plug-in's genAd, and routes the game's flag / show / hide calls to it.
package com.torlavio.sdk.gg;

import com.torlavio.sdk.MARSDK;

import java.util.EnumMap;
import java.util.Map;

public abstract class AdCtrl {
    protected String[] bannerIdList;
    protected String[] intersIdList;
    protected String[] videoIdList;
    protected String[] intersVideoIdList;
    protected String[] nativeIntersIdList;
    protected String[] nativeBigIdList;
    protected String[] nativeBannerIdList;

    private final Map<AdInst.AdType, AdInst> ads = new EnumMap<AdInst.AdType, AdInst>(AdInst.AdType.class);
    private boolean isInoutControllerPass;

    protected abstract AdInst genAd(AdInst.AdType type);

    public void initAd() {
        ads.clear();
        start(AdInst.AdType.banner, bannerIdList);
        start(AdInst.AdType.inters, intersIdList);
        start(AdInst.AdType.video, videoIdList);
        start(AdInst.AdType.intersVideo, intersVideoIdList);
        start(AdInst.AdType.nativeInters, nativeIntersIdList);
        start(AdInst.AdType.nativeBig, nativeBigIdList);
        start(AdInst.AdType.nativeBanner, nativeBannerIdList);
    }

    private void start(AdInst.AdType type, String[] ids) {
        if (ids == null || ids.length == 0) return;
        AdInst inst = genAd(type);
        if (inst == null) return;
        ads.put(type, inst);
        inst.init(type, ids);
    }

    private boolean flag(AdInst.AdType type) {
        AdInst inst = ads.get(type);
        return inst != null && inst.isReady();
    }

    private void show(AdInst.AdType type) {
        AdInst inst = ads.get(type);
        if (inst != null) inst.show();
    }

    private void hide(AdInst.AdType type) {
        AdInst inst = ads.get(type);
        if (inst != null) inst.hide();
    }

    public void showBanner(int style) {
        AdInst inst = ads.get(AdInst.AdType.banner);
        if (inst != null) inst.setShowPos(style);
        show(AdInst.AdType.banner);
    }

    public void hideBanner() { hide(AdInst.AdType.banner); }

    public boolean getIntersFlag() { return flag(AdInst.AdType.inters); }

    public void showInters() { show(AdInst.AdType.inters); }

    public boolean getIntersVideoFlag() { return flag(AdInst.AdType.intersVideo); }

    public void showIntersVideo() { show(AdInst.AdType.intersVideo); }

    public boolean getVideoFlag() { return flag(AdInst.AdType.video); }

    public void showVideo() { show(AdInst.AdType.video); }

    public boolean getNativeBigFlag() { return flag(AdInst.AdType.nativeBig); }

    public void showNativeBig() { show(AdInst.AdType.nativeBig); }

    public void hideNativeBig() { hide(AdInst.AdType.nativeBig); }

    public boolean getNativeIntersFlag() { return flag(AdInst.AdType.nativeInters); }

    public void showNativeInters() { show(AdInst.AdType.nativeInters); }

    public void showNativeBanner() { show(AdInst.AdType.nativeBanner); }

    public void hideNativeBanner() { hide(AdInst.AdType.nativeBanner); }

    public void showSplash() {
    }

    public void setIsInoutControllerPass(boolean pass) {
        isInoutControllerPass = pass;
    }

    /** The host's check on returning to the game: reports whether the return counted as passed. */
    public void inoutControllerPass() {
        MARSDK.getInstance().report("inout pass " + isInoutControllerPass);
    }
}
