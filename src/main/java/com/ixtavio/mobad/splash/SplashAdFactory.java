/*
 * Builds the splash ad view for a SplashVo. It first asks the shared AdFactory for a view keyed by
 * scene id, position id and screen direction, and only when that returns null does it build a
 * local AdViewCreator. On that local path it creates a video player only for video creatives and
 * picks a numeric template display mode from the creative type before calling createSplash.
 */
package com.ixtavio.mobad.splash;

import android.content.Context;

import com.ixtavio.mobad.factory.AdFactory;
import com.ixtavio.mobad.service.player.VideoPlayerFactory;
import com.ixtavio.mobad.splash.view.AdViewCreator;
import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.video.player.VideoPlayer;

/**
 *
 * 创建闪屏的广告工厂类
 *
 */
public class SplashAdFactory {



    /**
     * The SplashVo and its adHelperData, materialData and adItemData must all be non-null, because
     * they are read without checks. The factory receives the application context, while the local
     * fallback uses the context as given.
     */
    public static final ISplashView createSplashAd(Context context, SplashDataUtils.SplashVo splashVo, ISplashView.SplashAdListener splashAdListener) {

        String sceneId = splashVo.adHelperData.materialData.getSceneId();
        String posId = splashVo.adHelperData.adItemData.getPosId();
        int screenDir = splashVo.adHelperData.adItemData.getScreenDirection();
        ISplashView splashView = AdFactory.getInstance().createAd(context.getApplicationContext(), sceneId, posId, screenDir, splashAdListener);
        if (splashView != null) {
            return splashView;
        }
        return createLocalSplashView(context, splashVo, splashAdListener);
    }

    /**
     * The order of steps matters: the listener and display mode are set on the creator before
     * createSplash runs. The player passed in stays null unless isVideoCreative accepts the
     * creative type (4 or 11).
     */
    private static final ISplashView createLocalSplashView(Context context, SplashDataUtils.SplashVo splashVo, ISplashView.SplashAdListener splashAdListener) {
        AdViewCreator adViewCreator = new AdViewCreator(context);
        adViewCreator.setAdListener(splashAdListener);
        VideoPlayer player = null;
        if (SplashDataUtils.isVideoCreative(splashVo.creativeType)) {
            player = VideoPlayerFactory.create(context, splashVo.adHelperData.adItemData.getPosId(), null);
        }
        // A creative type that matches no case below keeps display mode 0.
        int displayMode = 0;

        // 根据素材创意类型选择模板模式
        int creativeType = splashVo.adHelperData.materialData.getCreativeType();
        // Only types 2 and 3 depend on orientation. For example, type 2 gives 23 when vertical and
        // 24 otherwise, while 5, 4 and 11 always map to one fixed mode each.
        switch (creativeType){
            case 2:
                displayMode = splashVo.isVertical ? 23 : 24;
                break;
            case 3:
                displayMode = splashVo.isVertical ? 21 : 22;
                break;
            case 5:
                displayMode = 36;
                break;
            case 4:
                displayMode = 37;
                break;
            case 11:
                displayMode = 25;
                break;
        }
        adViewCreator.setDisplayMode(displayMode);
        adViewCreator.createSplash(splashVo, player);
        return adViewCreator;
    }
}
