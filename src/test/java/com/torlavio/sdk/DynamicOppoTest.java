/*
 * Checks when DynamicOppo allows a native interstitial, using the dynamic info set on the
 * MggControl singleton: the switch, a minimum show count, an interval in seconds and a cap on
 * takes.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.gg.oppo.foroppo.DynamicOppo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicOppoTest {
    /**
     * Sets the global dynamic info, where null means none, then builds a fresh rule, so each test
     * starts from its own config.
     */
    private static DynamicOppo rule(String json) throws Exception {
        MggControl.getInstance().setDynamicInfo(json == null ? null : new JSONObject(json));
        return new DynamicOppo();
    }

    @Test
    public void noConfigOrSwitchOffNeverTakes() throws Exception {
        assertFalse(rule(null).takeIntersDynamic());
        assertFalse(rule("{\"nativeIntersSwitch\":false}").takeIntersDynamic());
    }

    @Test
    public void startNumberWaitsForEnoughShows() throws Exception {
        DynamicOppo d = rule("{\"nativeIntersSwitch\":true,\"nativeIntersStartNumber\":2}");
        // With start number 2, one show is too few and two are enough.
        d.dynamic_inters_show = 1;
        assertFalse(d.takeIntersDynamic());
        d.dynamic_inters_show = 2;
        assertTrue(d.takeIntersDynamic());
    }

    @Test
    public void intervalBlocksUntilItHasPassed() throws Exception {
        DynamicOppo d = rule("{\"nativeIntersSwitch\":true,\"nativeIntersIntervalTime\":60}");
        d.dynamic_inters_lastTime = System.currentTimeMillis();
        assertFalse(d.takeIntersDynamic());
        // Moving the last time back 61 seconds clears the 60-second interval.
        d.dynamic_inters_lastTime -= 61000L;
        assertTrue(d.takeIntersDynamic());
    }

    @Test
    public void maxNumberCapsTheTakes() throws Exception {
        DynamicOppo d = rule("{\"nativeIntersSwitch\":true,\"nativeIntersMaxNumber\":2}");
        // Each allowed take counts toward the cap, so with max 2 the third take is refused.
        assertTrue(d.takeIntersDynamic());
        assertTrue(d.takeIntersDynamic());
        assertFalse(d.takeIntersDynamic());
    }
}
