// Stand-in for the game framework's AdInst (a host program, not rebuilt): one ad slot of one type. It loads
// from its id list, shows only when loaded (a shown ad is used up), reports each step to the host, and loads the next id after a hide.
package com.torlavio.sdk.gg;

import com.torlavio.sdk.MARSDK;

public abstract class AdInst {
    public enum AdType { banner, video, inters, intersVideo, nativeBanner, nativeInters, nativeBig }

    public enum LoadState { NONE, LOADING, LOADED, FAILED }

    protected int recordShowTimeSpace;
    protected int errorLoadTimes;
    protected LoadState loadState = LoadState.NONE;
    private AdType type;
    private String[] ids;
    private int idIndex;

    public void init(AdType type, String[] ids) {
        this.type = type;
        this.ids = ids;
        doInit();
        load(ids[0]);
    }

    private void load(String adId) {
        loadState = LoadState.LOADING;
        doLoad(adId);
    }

    protected String genNextAdId() {
        idIndex = (idIndex + 1) % ids.length;
        return ids[idIndex];
    }

    public boolean isReady() {
        return loadState == LoadState.LOADED;
    }

    public void show() {
        if (!isReady()) {
            MARSDK.getInstance().report(type + " not ready");
            return;
        }
        doShow();
    }

    public void hide() {
        doHide();
    }

    public void setShowPos(int showPos) {
    }

    protected void doInit() {
    }

    protected void doLoad(String adId) {
    }

    protected void doShow() {
    }

    protected void doHide() {
    }

    protected void onLoad(boolean success, String msg) {
        loadState = success ? LoadState.LOADED : LoadState.FAILED;
        if (!success) errorLoadTimes++;
        MARSDK.getInstance().report(type + " load " + success);
    }

    protected void onShow(boolean success, String msg) {
        if (success) loadState = LoadState.NONE;
        MARSDK.getInstance().report(type + " show " + success);
    }

    protected void onHide() {
        MARSDK.getInstance().report(type + " hide");
        load(genNextAdId());
    }
}
