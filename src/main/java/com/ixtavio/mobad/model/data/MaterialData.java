/*
 * Holds one creative in public fields with matching getters. Only vertical starts true, every
 * other field starts at its Java default, and no value is validated.
 */
package com.ixtavio.mobad.model.data;

import java.util.List;

/** One creative of an ad. */
public class MaterialData {
    public String sceneId;
    /** 2 image, 3 graphic mix, 4 video, 5 full image, 11 full video. */
    public int creativeType;
    /**
     * Starts true, so a creative that never sets it counts as vertical.
     */
    public boolean vertical = true;
    public String title;
    public String desc;
    public String buttonText;
    public boolean clickJumpEnabled;
    /**
     * Both file lists are null until set, and their getters hand back the same lists.
     */
    public List<MaterialFileData> imageFiles;
    public List<MaterialFileData> extraFiles;
    /**
     * hasVideo() reads this flag, which is stored apart from creativeType, so nothing here checks
     * that the two agree.
     */
    public boolean video;
    public boolean showDetail;
    public long videoDuration;
    /** After the video: 0 close, 1 end page, 2 stay, else close with reports. */
    public int endAction;
    public int maxPlaySeconds;

    public String getSceneId() {
        return sceneId;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public boolean isVertical() {
        return vertical;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public List<MaterialFileData> getImageFiles() {
        return imageFiles;
    }

    public List<MaterialFileData> getExtraFiles() {
        return extraFiles;
    }

    public boolean hasVideo() {
        return video;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public int getEndAction() {
        return endAction;
    }

    public int getMaxPlaySeconds() {
        return maxPlaySeconds;
    }
}
