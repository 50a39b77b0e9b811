/*
 * Builds the ad view for an integer material type by dispatching to template helper classes,
 * through one lazily created shared instance. Standard types and types 12 to 15 receive the shared
 * materialLoader, which forwards each request to MaterialLoadManager. Video types also get a
 * player from the provider chosen by playerType, and interactive types get an AdStyle derived from
 * CustomInfoData. Type 42 works only after setConfig has stored a TemplateConfig. Each supported
 * type gets the listener before it is returned, and unsupported types yield null; the String
 * overload parses the scene id as the type and passes the position id to TemplateView results.
 */
package com.ixtavio.mobad.factory;

import android.content.Context;

import com.ixtavio.mobad.manager.MaterialLoadManager;
import com.ixtavio.mobad.material.MaterialLoader;
import com.ixtavio.mobad.model.data.CustomInfoData;
import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.interactive.AdStyle;
import com.ixtavio.mobad.template.interactive.InteractiveTemplates;
import com.ixtavio.mobad.template.interactive.InteractiveVideoTemplates;
import com.ixtavio.mobad.template.interactive.MixedTemplate;
import com.ixtavio.mobad.template.interactive.SimpleTemplates;
import com.ixtavio.mobad.template.player.PlayerProvider;
import com.ixtavio.mobad.template.standard.HorizontalVideoTemplates;
import com.ixtavio.mobad.template.standard.StandardTemplates;
import com.ixtavio.mobad.template.standard.VerticalVideoTemplates;
import com.ixtavio.mobad.video.factory.VideoPlayerFactory;

/**
 * 总工厂类，创建对应的广告实例
 *
 **/
public class AdFactory {

    /**
     * Read only by the type 42 branch of createAd. It stays null until setConfig is called, and
     * setting it back to null makes type 42 return null again.
     */
    private TemplateConfig adConfig;

    /**
     * Style 1 gives SPLASH, 2 gives BREATH and 3 gives SHAKE. A missing CustomInfoData or any
     * other value, such as 0 or 4, gives NONE.
     */
    private static final AdStyle toAdStyle(CustomInfoData customInfoData) {

        if (customInfoData == null) {
            return AdStyle.NONE;
        }

        switch (customInfoData.getStyle()) {
            case 1:
                return AdStyle.SPLASH;
            case 2:
                return AdStyle.BREATH;
            case 3:
                return AdStyle.SHAKE;
            default:
                return AdStyle.NONE;
        }
    }

    /**
     * Volatile, so a thread that reads the field outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile AdFactory sInstance;

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check,
     * inside the lock, keeps two racing threads from each creating one.
     */
    public static final AdFactory getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (AdFactory.class) {
            if (sInstance == null) {
                sInstance = new AdFactory();
            }
        }
        return sInstance;
    }

    private AdFactory() {

    }

    /**
     * Returns true for exactly the types whose createAd branch passes materialLoader: 5, 7, 8, 9,
     * 48, 50, 51, 52 and 12 to 15. Other types that createAd builds, such as 21 or 42, give false
     * here.
     */
    public static final boolean isValidAdType(int type) {
        if (type == 5 || type == 48
            || type == 7 || type == 8 || type == 9
            || type == 12 || type == 13 || type == 14 || type == 15
            || type == 50 || type == 51 || type == 52
                ) {
            return true;
        }
        return false;
    }

    /**
     * 根据类型 创建对应广告
     *
     * @param ctx 上下文
     * @param materialType 素材类型
     * @param playerType 播放器类型
     * @param customInfoData 自定义信息
     * @param listener 广告监听
     * @return 不支持的类型返回 null
     */
    public final ISplashView createAd(Context ctx,
            int materialType,
            int playerType,
            CustomInfoData customInfoData,
            ISplashView.SplashAdListener listener) {
        // Looked up for every type, but only branches 12 to 15, 25, 26 and 37 call createPlayer,
        // each once for its own view.
        PlayerProvider playerProvider = VideoPlayerFactory.getProvider(playerType);
        
        ISplashView view = null;
        switch (materialType) {

            // The standard types, like the others, break out to the shared setListener call below.
            case 5 : {
                view = StandardTemplates.createType5(ctx, materialType, materialLoader);
                break;
            }
            case 9 : {
                view = StandardTemplates.createType9(ctx, materialType, materialLoader);
                break;
            }
            case 7 : {
                view = StandardTemplates.createType7(ctx, materialType, materialLoader);
                break;
            }
            case 8 : {
                view = StandardTemplates.createType8(ctx, materialType, materialLoader);
                break;
            }
            case 12 : {
                view = HorizontalVideoTemplates.createType12(ctx, materialType, playerProvider.createPlayer(ctx), materialLoader);
                break;
            }
            case 13 : {
                view = VerticalVideoTemplates.createType13(ctx, materialType, playerProvider.createPlayer(ctx), materialLoader);
                break;
            }
            case 14 : {
                view = HorizontalVideoTemplates.createType14(ctx, materialType, playerProvider.createPlayer(ctx), materialLoader);
                break;
            }
            case 15 : {
                view = VerticalVideoTemplates.createType15(ctx, materialType, playerProvider.createPlayer(ctx), materialLoader);
                break;
            }
            case 48 : {
                view = StandardTemplates.createType48(ctx, materialType, materialLoader);
                break;
            }
            // Interactive branches take no material loader, and their style is NONE whenever
            // customInfoData is null.
            case 21 : {
                view = InteractiveTemplates.createType21(ctx, materialType, toAdStyle(customInfoData));
                break;
            }
            case 22 : {
                view = InteractiveTemplates.createType22(ctx, materialType, toAdStyle(customInfoData));
                break;
            }
            case 23 : {
                view = InteractiveTemplates.createType23(ctx, materialType, toAdStyle(customInfoData));
                break;
            }
            case 24 : {
                view = InteractiveTemplates.createType24(ctx, materialType, toAdStyle(customInfoData));
                break;
            }
            case 25 : {
                view = InteractiveVideoTemplates.createType25(ctx, materialType, playerProvider.createPlayer(ctx), toAdStyle(customInfoData));
                break;
            }
            case 26 : {
                view = InteractiveVideoTemplates.createType26(ctx, materialType, playerProvider.createPlayer(ctx), toAdStyle(customInfoData));
                break;
            }        
            case 42 : {   // 需先通过 setConfig 设置配置
                if (adConfig != null) {
                    view = new MixedTemplate(ctx, materialType, adConfig);
                } else {
                    // Returns before the shared setListener call, so the caller gets null and the
                    // listener is never attached.
                    return null;
                }
                break;
            }
            case 36 : {
                view = InteractiveTemplates.createType36(ctx, materialType, toAdStyle(customInfoData));
                break;
            }
            case 37 : {
                view = InteractiveVideoTemplates.createType37(ctx, materialType, playerProvider.createPlayer(ctx), toAdStyle(customInfoData));
                break;
            }
            case 45 : {
                view = SimpleTemplates.createType45(ctx, materialType);
                break;
            }
            case 46 : {
                view = SimpleTemplates.createType46(ctx, materialType);
                break;
            }
            case 47 : {
                view = SimpleTemplates.createType47(ctx, materialType);
                break;
            }
            case 51 : {
                view = StandardTemplates.createType51(ctx, materialType, materialLoader);
                break;
            }
            case 50 : {
                view = StandardTemplates.createType50(ctx, materialType, materialLoader);
                break;
            }
            case 52 : {
                view = StandardTemplates.createType52(ctx, materialType, materialLoader);
                break;
            }
            default : {
                return null;
            }
        }
        // Reached only from the supported branches; unsupported types, and type 42 without a
        // config, have already returned null.
        view.setListener(listener);
        return view;
    }

    /**
     * 不带自定义信息创建广告
     * @param ctx 上下文
     * @param materialType 素材类型
     * @param playerType 播放器类型
     * @param listener 广告监听
     * @return 不支持的类型返回 null
     */
    public final ISplashView createAd(Context ctx,
            int materialType,
            int playerType,
            ISplashView.SplashAdListener listener) {
        // With null custom info, each interactive type is created with AdStyle.NONE.
        return createAd(ctx, materialType, playerType, null, listener);
    }

    /**
     * 根据素材的场景 id 创建广告：场景 id 即模板类型，屏幕方向作播放器类型；位置 id 交给模板取素材
     * @return 场景 id 不是支持的类型时返回 null
     */
    public final ISplashView createAd(Context ctx, String sceneId, String posId, int screenDir,
            ISplashView.SplashAdListener listener) {
        ISplashView view;
        try {
            // The scene id is used as the material type and screenDir as the player type. For
            // example, "12" builds the type 12 view, while null, "" or "abc" make parseInt throw,
            // and the method returns null.
            view = createAd(ctx, Integer.parseInt(sceneId), screenDir, listener);
        } catch (NumberFormatException e) {
            return null;
        }
        // Only TemplateView results receive the position id; a null result fails the instanceof
        // test and is returned as is.
        if (view instanceof TemplateView) {
            ((TemplateView) view).setPosId(posId);
        }
        return view;
    }

    /**
     * Created once along with the singleton and shared by all views that take a loader. It keeps
     * no state and forwards each load, with its arguments unchanged, to the MaterialLoadManager
     * singleton.
     */
    private MaterialLoader materialLoader = new MaterialLoader() {
        @Override
        public void load(String posId, String appVersion, int width, int height,
                       final MaterialLoader.Callback callback) {
            MaterialLoadManager.getInstance().load(posId, appVersion, width, height, callback);
        }
    };

    /**
     * Read on the next type 42 request; replacing it does not change the config object already
     * passed to earlier views.
     */
    public void setConfig(TemplateConfig config){
        adConfig = config;
    }
}
