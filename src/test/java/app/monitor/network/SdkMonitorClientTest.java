/*
 * Checks that SdkMonitorClient passes reports on to the monitor only after initMonitor has
 * succeeded. It does this by counting the entries in the records list that SDKMonitorUtils keeps.
 * An event record carries the event name at index 1. The api_error and sla records carry their
 * kind at index 0.
 */
package app.monitor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkMonitorClientTest {
    /**
     * The monitor instance outlives a single test, so each test counts only the records added
     * after its own starting size.
     */
    private static List<List<Object>> records() {
        return SDKMonitorUtils.getInstance(null).records;
    }

    @Test
    public void reportsReachTheMonitorAfterInit() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        SdkMonitorClient client = new SdkMonitorClient();
        // the JSON keys are hidden, so the app id stays null
        assertTrue(client.initMonitor("{\"app\":\"1\"}"));
        int before = records().size();
        client.reportEvent("e", new JSONObject().put("c", 1), new JSONObject(), null);
        // An event with empty JSON objects is not recorded: four calls produce three records, and
        // the "e" record is followed directly by api_error.
        client.reportEvent("empty", new JSONObject(), new JSONObject(), null);
        client.reportApiError(1L, 2L, "c", "m", "t", 500, new JSONObject());
        client.reportSla(3L, 4L, "c", "m", "t", 0, new JSONObject());
        List<List<Object>> added = records().subList(before, records().size());
        assertEquals(3, added.size());
        assertEquals("e", added.get(0).get(1));
        assertEquals("api_error", added.get(1).get(0));
        assertEquals("sla", added.get(2).get(0));
    }

    @Test
    public void badJsonFailsInit() {
        // Text that is not JSON makes initMonitor return false.
        assertFalse(new SdkMonitorClient().initMonitor("not json"));
    }

    @Test
    public void reportBeforeInitIsDropped() throws Exception {
        int before = records().size();
        // These fresh clients have never been initialised, so both reports are dropped and the
        // count stays the same.
        new SdkMonitorClient().reportEvent("e", new JSONObject().put("c", 1), new JSONObject(), null);
        new SdkMonitorClient().reportSla(1L, 2L, "c", "m", "t", 0, null);
        assertEquals(before, records().size());
    }
}
