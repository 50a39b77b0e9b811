/*
 * Builds a game activity, resets the no-fill ids and the report log, and starts MARSDK with the
 * params. It then lets OppoAdCtrl parse them, creates an OppoAd and sends result 61, after which
 * the tests expect a load of each ad kind.
 */
package com.torlavio.sdk;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.StandInAd;
import com.torlavio.sdk.gg.oppo.OppoAd;
import com.torlavio.sdk.gg.oppo.v2.OppoAdCtrl;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** The game's part: a game activity, the framework started with params, and the plug-in built on it. */
final class Game {
    static Map<String, String> params() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("OPPO_AD_APP_ID", "app-1");
        p.put("OPPO_AD_SPLASH_POS_ID", "splash-1");
        // Several position ids are joined by semicolons; the tests expect the first id on a first
        // show and the second on the next.
        p.put("OPPO_AD_BANNER_POS_ID", "banner-1;banner-2");
        p.put("OPPO_AD_POPUP_POS_ID", "inters-1;inters-2");
        p.put("OPPO_AD_VIDEO_POS_ID", "video-1;video-2");
        p.put("OPPO_AD_INTER_VIDEO_POS_ID", "iv-1");
        p.put("OPPO_AD_NATIVE_POS_ID", "ni-1");
        p.put("OPPO_AD_BIG_NATIVE_POS_ID", "big-1");
        p.put("OPPO_AD_NATIVE_BANNER_POS_ID", "nb-1;nb-2");
        return p;
    }

    static OppoAd start(Map<String, String> params, String... noFill) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInAd.NO_FILL.clear();
        // Ids put in NO_FILL fail their load, so a test can start with chosen positions unfilled.
        for (String id : noFill) StandInAd.NO_FILL.add(id);
        // The report log lives on a singleton, so it is cleared to keep earlier tests' entries
        // out.
        MARSDK.getInstance().reports.clear();
        SDKParams sdkParams = new SDKParams(params);
        MARSDK.getInstance().init(activity, sdkParams);
        OppoAdCtrl.Inst().parseParams(MARSDK.getInstance().getSDKParams());
        OppoAd ad = new OppoAd(activity);
        // Result 61 is sent only after the OppoAd is built.
        MARSDK.getInstance().onResult(61, "");
        return ad;
    }

    static boolean reported(String what) {
        return MARSDK.getInstance().reports.contains(what);
    }
}
