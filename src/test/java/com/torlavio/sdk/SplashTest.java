/*
 * Robolectric tests of OppoAd.showSplash and the splash activities it starts for a result. The
 * launch helper shows the splash, takes the activity started from the SDK context, checks the
 * gamestart extra, and runs that activity through its lifecycle so each test can inspect it
 * directly. The cases are: a first launch that finishes at once, later launches that stay up for
 * SplashAd.SHOW_MILLIS, the choice of orientation, a no-ad case, an empty position id, and how the
 * SDK reacts when a result comes back. A finished splash activity always reports result code 1001.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.torlavio.sdk.gg.oppo.OppoAd;
import com.torlavio.sdk.gg.oppo.SplashLandAdActivity;
import com.torlavio.sdk.gg.oppo.SplashPortAdActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static Activity launch(OppoAd ad) throws Exception {
        ad.showSplash();
        Intent intent = shadowOf(MARSDK.getInstance().getContext()).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("gamestart", false));
        // The class name is read from the intent, so the same helper serves both the portrait and
        // the landscape activity. Building with the intent lets the activity read its extras.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void firstLaunchSkipsTheAdAndLaterOnesShowItThenReturn() throws Exception {
        OppoAd ad = Game.start(Game.params());
        Activity first = launch(ad);
        assertTrue(first instanceof SplashPortAdActivity);
        assertTrue(first.isFinishing());
        assertEquals(1001, shadowOf(first).getResultCode());

        Activity later = launch(ad);
        assertFalse(later.isFinishing());
        // This advances main-looper time by exactly SplashAd.SHOW_MILLIS, so delayed work posted
        // for up to that long runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS));
        assertTrue(later.isFinishing());
        assertEquals(1001, shadowOf(later).getResultCode());
    }

    @Test
    public void landscapeOrientationPicksTheLandscapeActivity() throws Exception {
        Map<String, String> p = Game.params();
        p.put("OPPO_AD_SPLASH_ORIENTATION", "LANDSCAPE");
        assertTrue(launch(Game.start(p)) instanceof SplashLandAdActivity);
    }

    @Test
    public void splashWithNoAdReturnsAtOnce() throws Exception {
        OppoAd ad = Game.start(Game.params(), "splash-1");
        launch(ad);
        Activity later = launch(ad);
        assertTrue(later.isFinishing());
    }

    @Test
    public void emptySplashIdStartsNothing() {
        Map<String, String> p = Game.params();
        p.put("OPPO_AD_SPLASH_POS_ID", "");
        Game.start(p).showSplash();
        // Null means no activity was started for a result at all.
        assertNull(shadowOf(MARSDK.getInstance().getContext()).getNextStartedActivityForResult());
    }

    @Test
    public void returningFromTheSplashDoesNotCountAsPassed() {
        Game.start(Game.params());
        MARSDK.getInstance().onPause();
        // Request code 1001 and result code 1001 arrive between pause and resume, as when the
        // splash activity returns. The 200 ms idle lets delayed main-thread work run before the
        // report is checked.
        MARSDK.getInstance().onActivityResult(1001, 1001, null);
        MARSDK.getInstance().onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Game.reported("inout pass false"));
    }
}
