/*
 * Plays a game that uses the OppoAd plug-in through Game.start, and checks the reports MARSDK
 * logs, such as "<kind> load <bool>", "<kind> hide" and "result <code> <0 or 1>". StandInAd
 * returns the latest ad made for a position id. A test can therefore complete, close or fail that
 * ad by hand and watch the plug-in's reports, reloads and ready flags.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.ad.StandInAd;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.gg.oppo.OppoAd;
import com.torlavio.sdk.gg.oppo.v2.OppoAdCtrl;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoAdTest {
    @Test
    public void startInitsTheSdkAndResult61LoadsEveryAdKind() {
        Game.start(Game.params());
        assertEquals("app-1", MobAdManager.getInstance().getAppId());
        // Each of the seven kinds must log a successful load after result 61.
        for (String kind : new String[]{"banner", "inters", "video", "intersVideo", "nativeInters", "nativeBig", "nativeBanner"}) {
            assertTrue(kind, Game.reported(kind + " load true"));
        }
    }

    @Test
    public void paramsSplitIdListsAndKeepSplashSettings() {
        Map<String, String> p = Game.params();
        p.put("OPPO_AD_VIDEO_POS_ID", "v-a;");
        p.put("OPPO_AD_SPLASH_AUTO", "true");
        OppoAd ad = Game.start(p);
        assertEquals("splash-1", OppoAdCtrl.Inst().getSplashId());
        assertTrue(OppoAdCtrl.Inst().isSplashAutoShow());
        ad.showVideo();
        // Closing the video triggers a reload, so the latest ad for "v-a" is a new object.
        StandInAd first = StandInAd.last("v-a");
        first.close();
        // "v-a;" is one id, so the reload after the hide uses it again
        assertNotSame(first, StandInAd.last("v-a"));
        assertNotNull(StandInAd.last("v-a"));
        // Parsing null params keeps the splash id parsed before.
        OppoAdCtrl.Inst().parseParams(null);
        assertEquals("splash-1", OppoAdCtrl.Inst().getSplashId());
    }

    @Test
    public void rewardedVideoReportsWhetherItWasWatched() {
        OppoAd ad = Game.start(Game.params());
        ad.showVideo();
        // The first show uses video-1, and completing it before the close reports result 100 1.
        RewardVideoAd video = StandInAd.last("video-1");
        video.completePlay();
        video.close();
        assertTrue(Game.reported("result 100 1"));
        ad.showVideo();
        // The next show uses video-2, and its play error reports result 100 0, logged after the
        // earlier success.
        StandInAd.<RewardVideoAd>last("video-2").playError("decoder");
        assertTrue(MARSDK.getInstance().reports.indexOf("result 100 0")
                > MARSDK.getInstance().reports.indexOf("result 100 1"));
    }

    @Test
    public void aLandingPageNeitherRepeatsTheResultNorCostsTheReward() {
        OppoAd ad = Game.start(Game.params());
        List<String> reports = MARSDK.getInstance().reports;
        ad.showVideo();
        reports.clear();
        RewardVideoAd video = StandInAd.last("video-1");
        video.completePlay();
        // Visiting the landing page after completion adds nothing: the log holds one result, then
        // the hide and the reload.
        video.visitLandingPage();
        video.close();
        assertEquals(List.of("result 100 1", "video hide", "video load true"), reports);
        // visited before the video's end
        ad.showVideo();
        reports.clear();
        video = StandInAd.last("video-2");
        // The earlier landing page visit still leaves the reward, reported as result 100 1.
        video.visitLandingPage();
        video.completePlay();
        video.close();
        assertTrue(Game.reported("result 100 1"));
    }

    @Test
    public void overlayAdsShowAndClose() {
        OppoAd ad = Game.start(Game.params());
        // Banner index 0 uses banner-1, whose view gets a parent once shown.
        ad.showBanner(0);
        assertNotNull(StandInAd.<BannerAd>last("banner-1").getAdView().getParent());
        ad.showInters();
        StandInAd.last("inters-1").close();
        assertTrue(Game.reported("inters hide"));
        // Closing the interstitial reports a hide and result 101 0.
        assertTrue(Game.reported("result 101 0"));
        ad.showIntersVideo();
        StandInAd.<InterstitialVideoAd>last("iv-1").close();
        assertTrue(Game.reported("intersVideo show true"));
        assertTrue(Game.reported("intersVideo hide"));
        ad.showBigNative();
        ad.hideBigNative();
        assertTrue(Game.reported("nativeBig hide"));
    }

    @Test
    public void nativeBannerShowsItsItemAndServesTheBackupNext() {
        OppoAd ad = Game.start(Game.params());
        Activity game = MARSDK.getInstance().getContext();
        ad.showNativeBanner();
        View btn = game.findViewById(game.getResources().getIdentifier("mar_banner_btn", "id", game.getPackageName()));
        // One show and one tap count exactly one show and one click on the nb-1 item.
        btn.performClick();
        NativeAd item = StandInAd.last("nb-1");
        assertEquals(1, item.shows);
        assertEquals(1, item.clicks);
        // showing preloads nb-2; after the hide it is served without a new load
        NativeAd backup = StandInAd.last("nb-2");
        // After the hide, the next show serves the already loaded nb-2 item.
        ad.hideNativeBanner();
        ad.showNativeBanner();
        assertEquals(1, backup.shows);
    }

    @Test
    public void aStaleNativeBannerFailsItsShowAndTheBackupServesTheNext() {
        OppoAd ad = Game.start(Game.params());
        Activity game = MARSDK.getInstance().getContext();
        View banner = game.findViewById(game.getResources().getIdentifier("mar_banner_layout", "id", game.getPackageName()));
        // An invalid item makes the show report false and leaves the banner hidden, while the next
        // show succeeds.
        StandInAd.<NativeAd>last("nb-1").valid = false;
        ad.showNativeBanner();
        assertTrue(Game.reported("nativeBanner show false"));
        assertFalse(banner.isShown());
        ad.showNativeBanner();
        assertTrue(banner.isShown());
    }

    @Test
    public void nativeIntersShowsOnlyWhenTheDynamicRuleTakesIt() throws Exception {
        OppoAd ad = Game.start(Game.params());
        // With no dynamic info the rule refuses, so the show reports false, yet the native
        // interstitial flag stays true; turning the switch on lets the next show through.
        MggControl.getInstance().setDynamicInfo(null);
        ad.showNativeInters();
        assertTrue(Game.reported("nativeInters show false"));
        assertTrue(ad.getNativeIntersFlag());
        MggControl.getInstance().setDynamicInfo(new JSONObject().put("nativeIntersSwitch", true));
        ad.showNativeInters();
        assertTrue(Game.reported("nativeInters show true"));
    }

    @Test
    public void loadFailureLeavesTheAdNotReadyAndShowDoesNothing() {
        // video-1 fails its load, so the video flag stays false and showVideo only logs "video not
        // ready", with no result 100.
        OppoAd ad = Game.start(Game.params(), "video-1");
        assertTrue(Game.reported("video load false"));
        assertFalse(ad.getVideoFlag());
        ad.showVideo();
        assertTrue(Game.reported("video not ready"));
        assertFalse(MARSDK.getInstance().reports.toString().contains("result 100"));
    }
}
