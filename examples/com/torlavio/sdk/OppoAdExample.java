/*
 * Runs one Robolectric pass through OppoAd as a game would: it fills SDKParams with app and
 * position ids, initialises MARSDK with a built Activity, lets OppoAdCtrl parse those params, then
 * creates OppoAd and calls each show and hide method in turn. Ads are driven by looking up the
 * last StandInAd made for a position id and calling click, completePlay or close on it. After each
 * group, printReports prints the reports MARSDK gathered since the previous print. The splash part
 * starts the activity OppoAd asks for, runs its timer on the main looper and feeds its result back
 * through MARSDK.
 */
package com.torlavio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.ad.StandInAd;
import com.torlavio.sdk.gg.IMgg;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.gg.oppo.OppoAd;
import com.torlavio.sdk.gg.oppo.foroppo.DynamicOppo;
import com.torlavio.sdk.gg.oppo.utils.StatusLan;
import com.torlavio.sdk.gg.oppo.v2.OppoAdCtrl;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Plays the game's part: starts the framework stand-in with params, builds OppoAd and drives each ad kind. */
@RunWith(RobolectricTestRunner.class)
public class OppoAdExample {
    /**
     * How many entries of MARSDK's reports list are already printed, kept across calls so each
     * printReports shows only the new ones.
     */
    private int printed;

    private void printReports() {
        List<String> reports = MARSDK.getInstance().reports;
        // Starts at printed, so with 3 reports printed and 5 stored, only entries 3 and 4 are
        // printed and printed ends at 5.
        for (; printed < reports.size(); printed++) System.out.println("  reported: " + reports.get(printed));
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> p = new HashMap<String, String>();
        p.put("OPPO_AD_APP_ID", "30000001");
        p.put("OPPO_AD_SPLASH_POS_ID", "splash-1");
        p.put("OPPO_AD_SPLASH_ORIENTATION", "portrait");
        // Values with a semicolon hold two position ids; the steps below look up the second id of
        // a kind after its second show.
        p.put("OPPO_AD_BANNER_POS_ID", "banner-1;banner-2");
        p.put("OPPO_AD_POPUP_POS_ID", "inters-1;inters-2");
        p.put("OPPO_AD_VIDEO_POS_ID", "video-1;video-2");
        p.put("OPPO_AD_INTER_VIDEO_POS_ID", "iv-1;iv-2");
        p.put("OPPO_AD_NATIVE_POS_ID", "ni-1;ni-2");
        p.put("OPPO_AD_BIG_NATIVE_POS_ID", "big-1;big-2");
        p.put("OPPO_AD_NATIVE_BANNER_POS_ID", "nb-1;nb-2");
        // Marked before any banner shows, so that showBanner(1) on banner-2 gets no fill.
        StandInAd.NO_FILL.add("banner-2");
        SDKParams params = new SDKParams(p);
        MARSDK.getInstance().init(game, params);
        // Reads the params back from MARSDK, so the control parses what init stored.
        OppoAdCtrl.Inst().parseParams(MARSDK.getInstance().getSDKParams());

        System.out.println("1. plug-in start");
        IMgg mgg = new OppoAd(game);
        MARSDK.getInstance().onResult(61, "sdk ready");
        printReports();
        System.out.println("2. config: splash id " + OppoAdCtrl.Inst().getSplashId() + ", auto show "
                + OppoAdCtrl.Inst().isSplashAutoShow());

        System.out.println("3. ads: ready flags: inters " + mgg.getIntersFlag() + ", video " + mgg.getVideoFlag()
                + ", inters video " + mgg.getIntersVideoFlag() + ", native inters " + mgg.getNativeIntersFlag()
                + ", big native " + mgg.getBigNativeFlag());
        System.out.println(" system banner on banner-1, closed, then banner-2 has no fill");
        mgg.showBanner(0);
        // StandInAd.last gives the newest ad object made for that id; this banner is clicked and
        // closed before the second show.
        StandInAd.last("banner-1").click();
        StandInAd.last("banner-1").close();
        mgg.showBanner(1);
        printReports();
        System.out.println(" rewarded video watched to the end, then one closed early");
        mgg.showVideo();
        RewardVideoAd video = StandInAd.last("video-1");
        // completePlay before close counts as watched to the end; the second video is closed
        // without it.
        video.completePlay();
        video.close();
        mgg.showVideo();
        StandInAd.last("video-2").close();
        printReports();
        System.out.println(" template interstitial shown and closed, twice");
        for (int i = 1; i <= 2; i++) {
            mgg.showInters();
            StandInAd.last("inters-" + i).close();
        }
        printReports();
        System.out.println(" interstitial video");
        mgg.showIntersVideo();
        InterstitialVideoAd intersVideo = StandInAd.last("iv-1");
        intersVideo.completePlay();
        intersVideo.close();
        printReports();
        System.out.println(" native banner: shown, its button tapped, closed, shown again from the preloaded backup");
        mgg.showNativeBanner();
        // The button id is found by name in the game's package, and findViewById finds it only
        // while the native banner's layout is attached to the game activity.
        game.findViewById(game.getResources().getIdentifier("mar_banner_btn", "id", game.getPackageName())).performClick();
        System.out.println("  clicks the native ad nb-1 got: " + ((NativeAd) StandInAd.last("nb-1")).clicks);
        mgg.hideNativeBanner();
        mgg.showNativeBanner();
        printReports();
        System.out.println(" native interstitial: no dynamic config, then the switch on");
        mgg.showNativeInters();
        // Set only after the first showNativeInters, so that call runs with no dynamic config and
        // the second with the switch on and a maximum of 1.
        MggControl.getInstance().setDynamicInfo(new JSONObject().put("nativeIntersSwitch", true).put("nativeIntersMaxNumber", 1));
        mgg.showNativeInters();
        printReports();
        System.out.println(" big native shown and hidden on big-1 and big-2");
        for (int i = 0; i < 2; i++) {
            mgg.showBigNative();
            mgg.hideBigNative();
        }
        printReports();

        System.out.println("4. splash: first launch, then a later one");
        for (int launch = 1; launch <= 2; launch++) {
            mgg.showSplash();
            // The intent of the activity showSplash started for result names the class that is
            // then built and set up here, since Robolectric does not launch it.
            Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
            Activity splash = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println(" launch " + launch + ": " + intent.getComponent().getShortClassName()
                    + " finished at once " + splash.isFinishing());
            // Moves the main looper's clock on by the splash's show time so its delayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS));
            System.out.println(" launch " + launch + ": finished " + splash.isFinishing() + ", result "
                    + shadowOf(splash).getResultCode());
            // Hands the splash's result code to MARSDK as the game's own onActivityResult and
            // onResume would, then idles 200 ms for work they post.
            MARSDK.getInstance().onActivityResult(1001, shadowOf(splash).getResultCode(), null);
            MARSDK.getInstance().onResume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        printReports();

        System.out.println("5. dynamic rule (switch on, max 1, already used once): " + DynamicOppo.getInstance().takeIntersDynamic());

        System.out.println("6. tip dialog: retry login; status bar hidden");
        TipDialog.showTip(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(game.getResources().getIdentifier("back_verify", "id", game.getPackageName())).performClick();
        System.out.println(" dialog showing after retry: " + dialog.isShowing());
        StatusLan.hideStatusLan(game);
        // True when the decor view's system UI flags carry the immersive sticky bit after
        // hideStatusLan.
        System.out.println(" immersive sticky: " + ((game.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0));
        printReports();
    }
}
