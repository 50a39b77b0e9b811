/*
 * Static helpers that build and read a SplashVo. createSplashVo combines a SplashAdConfig with
 * AdHelperData into a SplashVo, and the type checks sort creative type integers into image, video
 * and mixed groups. buildSplashParams reads the SplashVo to fill a TemplateData through a setter
 * chain, and the video is given as a cache path. Most public readers first call isValid and return
 * null, false or an empty string on bad input. The private helpers skip that check and assume a
 * fully populated SplashVo.
 */
package com.ixtavio.mobad.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixtavio.cmn.file.FileCacheUtils;
import com.ixtavio.mobad.ad.splash.BottomArea;
import com.ixtavio.mobad.ad.splash.SkipView;
import com.ixtavio.mobad.ad.splash.SplashAdConfig;
import com.ixtavio.mobad.cmn.ad.text.AdTextHelper;
import com.ixtavio.mobad.model.data.AppPrivacyData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.entity.helper.AdHelperData;
import com.ixtavio.mobad.template.AppInfo;
import com.ixtavio.mobad.template.FrameInfo;
import com.ixtavio.mobad.template.data.AppPrivacyInfo;
import com.ixtavio.mobad.template.data.TemplateData;

/**
 *闪屏广告生成工具类
 *
 */
public class SplashDataUtils {

    /**
     * A null input gives null, so the template gets no privacy info rather than one with empty
     * URLs.
     */
    private static AppPrivacyInfo buildAppPrivacy(@Nullable AppPrivacyData data) {
        if (data == null) {
            return null;
        }
        return new AppPrivacyInfo(data.privacyUrl, data.permissionUrl);
    }


    /**
     * Returns null only when the SplashVo itself is null. Otherwise it reads adHelperData,
     * adItemData and materialData directly, so those must be set. Image, icon and extra image URLs
     * and descriptions can come through as null, whereas a missing video becomes empty strings.
     */
    public static TemplateData buildSplashParams(Context context,final SplashVo vo, final AppInfo appInfo, final FrameInfo frame) {
        if (vo == null) {
            return null;
        }

        MaterialFileData videoMaterial = getVideoMaterial(vo);
        // The template gets the path that FileCacheUtils.getCachePath gives for the video URL, not
        // the URL itself.
        String videoPath = videoMaterial != null ? FileCacheUtils.getCachePath(context, videoMaterial.getUrl()) : "";

        // The same countdown value fills both countdown arguments.
        return new TemplateData().setAdId(vo.adHelperData.adItemData.getAdId()).setAdSource(vo.adHelperData.adItemData.getAdSource())
                .setTitle(vo.adHelperData.materialData.getTitle()).setDesc(vo.adHelperData.materialData.getDesc())
                .setCountdown(vo.countdown, vo.countdown)
                .setImage(getMaterialUrl(getFirstMaterial(vo)), getMaterialDesc(getFirstMaterial(vo)))
                .setIcon(getMaterialUrl(vo.adHelperData.adItemData.getIconFile()), getMaterialDesc(vo.adHelperData.adItemData.getIconFile()))
                .setExtraImage(getMaterialUrl(getFirstExtraMaterial(vo)), getMaterialDesc(getFirstExtraMaterial(vo)))
                .setVideo(videoPath, videoMaterial != null ?  videoMaterial.getDesc(): "")
                .setActionType(vo.adHelperData.adItemData.getActionType())
                .setAppInfo(appInfo)
                .setFrame(frame)
                .setInteractionType(getInteractionType(vo))
                .setButtonText(getButtonText(vo))
                .setAppPrivacy(buildAppPrivacy(vo.adHelperData.adItemData.getAppPrivacyData()));
    }

    public static SplashVo createSplashVo(@NonNull SplashAdConfig config, @NonNull AdHelperData adHelperData) {
        if (config == null || adHelperData == null) {
            return null;
        }
        long countdown = adHelperData.adItemData.getCountdown();
        int creativeType = adHelperData.materialData.getCreativeType();
        boolean isFullCreative = creativeType == 11 || creativeType == 5 ;
        return new SplashVo(config.title, config.desc, config.bottomArea,
                adHelperData.materialData.isVertical(), config.customSkipView, countdown,
                creativeType, isFullCreative, adHelperData);
    }

    /**
     * Gives an empty string for an invalid SplashVo; otherwise the text comes from AdTextHelper
     * for the ad item.
     */
    public static String getAdHelperText(Context context, SplashVo splashVo) {
        if (!isValid(splashVo)) {
            return "";
        }
        return AdTextHelper.getText(context, splashVo.adHelperData.adItemData, false);
    }

    @Nullable
    public static String getMaterialUrl(@Nullable MaterialFileData materialFileData) {
        if (materialFileData == null) {
            return null;
        }

        return  materialFileData.getUrl();
    }

    public static boolean isGraphicMixCreative(int creativeType) {
        return creativeType == 3;
    }

    /**
     * Type 5 counts as an image here and also as a full creative in createSplashVo, and likewise
     * type 11 counts as video and as full.
     */
    public static boolean isImageCreative(int creativeType) {
        return creativeType == 2 || creativeType == 5;
    }

    public static boolean isVideoCreative(int creativeType) {
        return creativeType == 4 || creativeType == 11;
    }

    /**
     * True only when ad data exists and allows a custom skip, and the config also supplied a
     * SkipView whose view is non-null.
     */
    public static boolean hasCustomSkipView(final SplashVo splashVo) {
        if(!isValid(splashVo)){
            return false;
        }
        return splashVo.adHelperData.adData != null && splashVo.adHelperData.adData.isCustomSkipAllowed()
                && splashVo.customSkipView != null && splashVo.customSkipView.getView() != null;
    }

    public static String getMaterialDesc(@Nullable MaterialFileData materialFileData) {
        if (materialFileData == null) {
            return null;
        }
        return materialFileData.getDesc();
    }

    /**
     * Checks run in order: invalid gives false, horizontal always gives true, a vertical full
     * creative gives false, and otherwise the material's clickJumpEnabled flag decides. For
     * example, a vertical type 2 with clickJumpEnabled false gives false.
     */
    public static boolean isClickJumpEnabled(SplashVo splashVo) {
        if(!isValid(splashVo)){
            return false;
        }
        if(!splashVo.isVertical){
            return true;
        }
        if(splashVo.isFullCreative){
            return false;
        }
        return splashVo.adHelperData != null && splashVo.adHelperData.materialData != null && splashVo.adHelperData.materialData.clickJumpEnabled;
    }

    /**
     * 获取至少有一个的图片materialFileData
     */
    @Nullable
    public static MaterialFileData getFirstMaterial(SplashVo splashVo) {
        // Returns the first image file, or null when the list is null or empty; later entries are
        // ignored.
        if (!isValid(splashVo)) {
            return null;
        }
        MaterialData materialData = splashVo.adHelperData.materialData;
        if (materialData != null && materialData.getImageFiles() != null && !materialData.getImageFiles().isEmpty()) {
            return materialData.getImageFiles().get(0);
        }
        return null;
    }

    @Nullable
    public static MaterialFileData getFirstExtraMaterial(SplashVo splashVo) {
        // Works like getFirstMaterial but reads the extra files list.
        if (!isValid(splashVo)) {
            return null;
        }
        MaterialData materialData = splashVo.adHelperData.materialData;
        if (materialData != null && materialData.getExtraFiles() != null && !materialData.getExtraFiles().isEmpty()) {
            return materialData.getExtraFiles().get(0);
        }
        return null;
    }

    @Nullable
    public static MaterialFileData getVideoMaterial(SplashVo splashVo) {
        if (!isValid(splashVo)) {
            return null;
        }
        // May be null, and buildSplashParams then turns it into an empty video path.
        return splashVo.adHelperData.videoFile;
    }

    /**
     * Checks only the SplashVo and its adHelperData; nested fields such as materialData or
     * adItemData are not checked.
     */
    public static boolean isValid(SplashVo splashVo) {
        return splashVo != null && splashVo.adHelperData != null;
    }

    private static String getButtonText(SplashVo splashVo) {
        // TextUtils.isEmpty treats null and "" alike, so both get the fixed fallback text.
        if (TextUtils.isEmpty(splashVo.adHelperData.materialData.getButtonText())) {
            return "点击跳转详情页或第三方应用";
        }
        return splashVo.adHelperData.materialData.getButtonText();
    }

    private static int getInteractionType(SplashVo splashVo) {
        int interactionType = splashVo.adHelperData.adItemData.getInteractionType();
        // Horizontal and full creatives are forced to 0. Values other than 1 or 2 also collapse to
        // 0, so a vertical non-full ad with type 7 gives 0 while type 2 gives 2.
        if (!splashVo.isVertical || splashVo.isFullCreative) {
            interactionType = 0;
        }
        switch (interactionType) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Instances come only from createSplashVo, because the constructor is private. Every field is
     * fixed at construction except initialized, which starts false and is not changed anywhere in
     * these helpers.
     */
    public static class SplashVo {
        public final String title;
        public final String desc;
        public final BottomArea bottomArea;
        public final boolean isVertical;
        public final SkipView customSkipView;
        public final long countdown;
        public final int creativeType;
        public final AdHelperData adHelperData;

        public boolean initialized = false;
        public final boolean isFullCreative;

        private SplashVo(String title, String desc, BottomArea bottomArea,
                         boolean isVertical, SkipView skipView,
                         long countdown, int creativeType, boolean fullCreative,
                         AdHelperData adHelperData) {
            this.title = title;
            this.desc = desc;
            this.bottomArea = bottomArea;
            this.isVertical = isVertical;
            this.customSkipView = skipView;
            this.countdown = countdown;
            this.creativeType = creativeType;
            this.isFullCreative = fullCreative;
            this.adHelperData = adHelperData;
        }

        @Override
        public String toString() {
            // Nested objects are printed through their own toString.
            return "SplashVo{" +
                    "title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", bottomArea=" + bottomArea +
                    ", isVertical=" + isVertical +
                    ", customSkipView=" + customSkipView +
                    ", countdown=" + countdown +
                    ", creativeType=" + creativeType +
                    ", isFullCreative=" + isFullCreative +
                    ", adHelperData=" + adHelperData +
                    '}';
        }
    }
}
