/*
 * Contract for one ad network's factory. It is given the app's identifiers through init, can
 * report through checkProviders whether the app declares what the network needs, and then makes
 * each ad kind from a unit id, a code id and a listener. Loading and showing belong to the
 * returned ad objects. Splash ads come in two forms, one bound to an Activity and one to a
 * Context. InitResult pairs the check's outcome with a message.
 */
package com.ixtavio.mobad.ad;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAdListener;
import com.ixtavio.mobad.ad.nativead.NativeExpressAd;
import com.ixtavio.mobad.ad.nativead.NativeExpressAdListener;
import com.ixtavio.mobad.ad.nativead.NativeExpressAdParams;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.reward.RewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.ActivitySplashAd;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;

/** Makes the ads of one ad network; init first, then create. A kind the network lacks gives null. */
public interface AdCreator {

    void init(Context context, String appId, String appName, String slotTag, boolean debug);

    /** Whether the app declares what the network needs. */
    InitResult checkProviders(Context context) throws IllegalStateException;

    BannerAd createBannerAd(Activity activity, String unitId, String codeId, boolean autoSlide, BannerAdListener listener);

    InterstitialAd createInterstitialAd(Activity activity, String unitId, String codeId, InterstitialAdListener listener);

    InterstitialVideoAd createInterstitialVideoAd(Activity activity, String unitId, String codeId, boolean landscape,
                                                  InterstitialVideoAdListener listener);

    NativeAd createNativeAd(Context context, String unitId, String codeId, NativeAdListener listener);

    NativeAdvanceAd createNativeAdvanceAd(Context context, String unitId, String codeId, int width, int height,
                                          NativeAdvanceAdListener listener);

    NativeExpressAd createNativeExpressAd(Context context, NativeExpressAdParams params, String unitId, String codeId,
                                          NativeExpressAdListener listener);

    RewardVideoAd createRewardVideoAd(Context context, String unitId, String codeId, boolean canClick,
                                      RewardVideoAdListener listener);

    /**
     * The Activity overload gives an ActivitySplashAd, which shows itself over that activity once
     * loaded. Both overloads give splashes that start loading as soon as they are created.
     */
    ActivitySplashAd createSplashAd(Activity activity, String unitId, String codeId, SplashAdParams params,
                                    SplashAdListener listener);

    /**
     * The Context overload gives a plain SplashAd, whose view stays null until it has loaded; the
     * app must then place getView() itself.
     */
    SplashAd createSplashAd(Context context, String unitId, String codeId, SplashAdParams params, SplashAdListener listener);

    /**
     * Frees the creator's own resources; each ad it made has its own release() or destroy().
     */
    void release();

    /**
     * Outcome of checkProviders: the success flag, plus message text to go with it.
     */
    class InitResult {
        public final boolean success;
        public final String message;

        public InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
