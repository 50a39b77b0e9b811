/*
 * Holds one ad's settings in public, mutable fields, and each getter returns its field unchanged;
 * nothing is checked or derived. Every field starts at the Java default of 0, false or null,
 * except cellularRemind, which starts true. Getters return the same object and list references, so
 * a caller that changes them changes this ad.
 */
package com.ixtavio.mobad.model.data;

import java.util.List;

/** One ad as the server hands it out. */
public class AdItemData {
    public String posId;
    public int screenDirection;
    public String adId;
    public String adSource;
    public long countdown;
    public MaterialFileData iconFile;
    public MaterialFileData logo;
    /** 1 open a page, 2 download. */
    public int actionType;
    public int interactionType;
    /** 1 plays the cached file. */
    public int videoPlayMode;
    public int skipPosition;
    public AppPrivacyData appPrivacyData;
    public boolean horizontalSkipButton;
    public boolean showLogo;
    /**
     * AdTextHelper uses this text as the ad mark and falls back to "广告" when it is null or empty.
     */
    public String logoText;
    /**
     * One ad can carry several creatives; the list is null until it is set, and getMaterialList
     * returns this same list.
     */
    public List<MaterialData> materialList;
    public boolean defaultMute;
    public boolean playTip;
    public boolean installTip;
    public boolean launchTip;
    /**
     * Starts true, so needsCellularRemind() answers true unless whoever fills the object sets it
     * to false.
     */
    public boolean cellularRemind = true;

    public String getPosId() {
        return posId;
    }

    public int getScreenDirection() {
        return screenDirection;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdSource() {
        return adSource;
    }

    public long getCountdown() {
        return countdown;
    }

    public MaterialFileData getIconFile() {
        return iconFile;
    }

    public MaterialFileData getLogo() {
        return logo;
    }

    public int getActionType() {
        return actionType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getVideoPlayMode() {
        return videoPlayMode;
    }

    public int getSkipPosition() {
        return skipPosition;
    }

    public AppPrivacyData getAppPrivacyData() {
        return appPrivacyData;
    }

    public boolean isHorizontalSkipButton() {
        return horizontalSkipButton;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public String getLogoText() {
        return logoText;
    }

    public List<MaterialData> getMaterialList() {
        return materialList;
    }

    public boolean isDefaultMute() {
        return defaultMute;
    }

    public boolean hasPlayTip() {
        return playTip;
    }

    public boolean hasInstallTip() {
        return installTip;
    }

    public boolean hasLaunchTip() {
        return launchTip;
    }

    public boolean needsCellularRemind() {
        return cellularRemind;
    }
}
