/*
 * Each report method builds an event with event(), adds its own fields and hands it to send().
 * send() posts the event on a ThreadPoolTool thread through one shared StatisticSender, tagged
 * with ModelInfo's module id and version. Post failures, including a missing statistics server,
 * are caught and logged, never thrown to the caller. For example, reportClose gives
 * {"dataType":"ad-close","unitId":…,"platform":"pangolin","posId":…}.
 */
package com.ixtavio.mobad.service.report;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.cmn.model.ModelInfo;
import com.ixtavio.mobad.provider.statistic.StatisticModelIdentify;
import com.ixtavio.mobad.provider.statistic.StatisticSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what a network's ads do (load, show, click, close) to the statistics server, one JSON
 * object per event with dataType "ad-" + the event.
 */
public class AdReportManager {

    private static final AdReportManager INSTANCE = new AdReportManager();
    private final StatisticSender sender = new StatisticSender(null,
            new StatisticModelIdentify(ModelInfo.getModelId(), ModelInfo.getModelVersion()));

    public static AdReportManager getInstance() {
        return INSTANCE;
    }

    /** code is the network's, or -20001 (not initialised) / -20000 (empty or late answer). */
    public void reportLoadFailed(String unitId, String platform, String posId, int code, long costMillis) {
        // cost is milliseconds from the start of the load request, as PangolinSplashAd measures it
        // with elapsedRealtime.
        send(event("load-fail", unitId, platform, posId).put("code", code).put("cost", costMillis));
    }

    public void reportLoadSuccess(String unitId, String platform, String posId, long costMillis) {
        send(event("load-success", unitId, platform, posId).put("cost", costMillis));
    }

    public void reportShow(String unitId, String platform, String posId, boolean first) {
        // first is passed through as given; PangolinSplashAd always sends true.
        send(event("show", unitId, platform, posId).put("first", first));
    }

    public void reportClick(String unitId, String platform, String posId, String type, String code, boolean first) {
        // A null type or code leaves that key out, since JSONObject.put with a null value removes
        // the key.
        send(event("click", unitId, platform, posId).put("type", type).put("code", code).put("first", first));
    }

    public void reportClose(String unitId, String platform, String posId) {
        send(event("close", unitId, platform, posId));
    }

    private static Event event(String name, String unitId, String platform, String posId) {
        return new Event().put("dataType", "ad-" + name).put("unitId", unitId)
                .put("platform", platform).put("posId", posId);
    }

    private void send(final Event event) {
        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty topic makes StatisticSender post to the server url itself, with no
                    // path added; the event kind travels in dataType instead.
                    sender.report("", event.json.toString());
                } catch (Exception e) {
                    LogTool.info("AdReportManager", "report failed", e);
                }
            }
        });
    }

    /** A JSON object with chained puts. */
    private static final class Event {
        final JSONObject json = new JSONObject();

        /**
         * A field JSONObject rejects is logged and left out, and the chain goes on, so one bad
         * field does not lose the whole event.
         */
        Event put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                LogTool.warn("AdReportManager", key, e);
            }
            return this;
        }
    }
}
