/*
 * Builds JSON statistic payloads for ad and content requests, exposures, clicks and plays, and
 * sends each one on a pool thread through a StatisticSender. Every payload starts from
 * createBaseObject with appId and appVersion, then adds a dataType, posId, wheelBrush and a fixed
 * usdkvc. Ad reports also send a MonitorEvent to the URLs in the ad's monitor configs whose type
 * matches the report. Content reports and requests send statistics only. A failure while building
 * a payload is logged and does not stop the monitor send that follows.
 */
package com.ixtavio.mobad.interact;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.sys.app.AppTool;
import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.model.ModelInfo;
import com.ixtavio.mobad.interact.model.AdItem;
import com.ixtavio.mobad.interact.model.ContentItem;
import com.ixtavio.mobad.interact.model.MonitorConfig;
import com.ixtavio.mobad.provider.statistic.StatisticModelIdentify;
import com.ixtavio.mobad.provider.statistic.StatisticSender;
import com.ixtavio.mobad.service.monitor.MonitorSender;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上报
 */
public class StatisticReporter {
    private Context context;
    private String appId;
    /**
     * Created once per reporter with the current model id and version, and shared by every async
     * report.
     */
    private StatisticSender statisticSender;

    public StatisticReporter(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        statisticSender = new StatisticSender(context, new StatisticModelIdentify(ModelInfo.getModelId(), ModelInfo.getModelVersion()));
    }

    /**
     * Returns the URLs of the first config whose type equals monitorId, or null when the list is
     * null, empty or has no match. The types used here are 1 for exposure, 2 for clicks and
     * events, and 101 to 105 for play stages.
     */
    private List<String> findMonitorUrls(List<MonitorConfig> monitorConfigList, int monitorId) {
        if (monitorConfigList == null || monitorConfigList.size() <= 0) {
            return null;
        }

        for (MonitorConfig config : monitorConfigList) {
            if (config.type == monitorId) {
                return config.urls;
            }
        }
        return null;
    }

    /**
     * The version is looked up again for each payload. A JSONException here is caught by the
     * calling report method.
     */
    private JSONObject createBaseObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("appId", appId);
        String appVersion = AppTool.getVersionName(context, context.getPackageName());
        obj.put("appVersion", appVersion);
        return obj;
    }

    private void sendMonitor(Context context, List<String> urlList, MonitorEvent monitorEvent) {
        MonitorSender.send(context, urlList, monitorEvent);
    }

    /**
     * obj is serialized on the pool thread, so callers must not change it after passing it in.
     * Send errors are logged, not rethrown.
     */
    private void reportAsync(Context context, final JSONObject obj) {
        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    statisticSender.report("", obj.toString());
                } catch (Exception e) {
                    LogTool.info("", "fail", e);
                }
            }
        });
    }

    /**
     * Maps the percentage to five stages: below 25 gives 1, below 50 gives 2, below 75 gives 3,
     * below 100 gives 4, and 100 or more gives 5. For example 60 gives 3, and a negative value
     * gives 1.
     */
    public void reportContentPlay(String posId, long wheelBrush, int playPercent, ContentItem contentItem) {
        try {
            JSONObject obj = createBaseObject();
            obj.put("dataType", "adcontent-c-play");
            obj.put("conId", contentItem.contentId);

            obj.put("posId", posId);
            obj.put("source", contentItem.source);
            obj.put("wheelBrush", wheelBrush);
            // usdkvc is the same fixed 100 in every payload this class builds.
            obj.put("usdkvc", 100);

            int playProcess;

            if (playPercent < 25) {
                playProcess = 1;
            } else if (playPercent < 50) {
                playProcess = 2;
            } else if (playPercent < 75) {
                playProcess = 3;
            } else if (playPercent < 100) {
                playProcess = 4;
            } else {
                //Fully played
                playProcess = 5;
            }

            obj.put("playProcess", playProcess);
            reportAsync(context, obj);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }

    public void reportAdPlay(String posId, long wheelBrush, final AdItem adItem, int tsInvalid, long playedMillis, long totalMillis) {
        // Integer division on longs truncates: 30,000 of 120,000 ms gives 25, which is stage 2 and
        // monitor type 102. A totalMillis of zero or less gives 0, which is stage 1 and type 101.
        int playPercent = totalMillis > 0 ? (int) (playedMillis * 100 / totalMillis) : 0;
        int playProcess;
        int monitorId;
        if (playPercent < 25) {
            playProcess = 1;
            monitorId = 101;
        } else if (playPercent < 50) {
            playProcess = 2;
            monitorId = 102;
        } else if (playPercent < 75) {
            playProcess = 3;
            monitorId = 103;
        } else if (playPercent < 100) {
            playProcess = 4;
            monitorId = 104;
        } else {
            //Fully played
            playProcess = 5;
            monitorId = 105;
        }
        // The statistic payload and the monitor send are independent. If the payload fails it is
        // logged, and the monitor send still goes out.
        try {
            JSONObject obj = createBaseObject();
            obj.put("dataType", "adcontent-a-play");
            obj.put("posId", posId);
            obj.put("wheelBrush", wheelBrush);
            obj.put("usdkvc", 100);
            obj.put("adId", adItem.adId);
            obj.put("playProcess", playProcess);
            reportAsync(context, obj);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }

        // The played time is narrowed to an int number of milliseconds.
        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setTsInvalid(tsInvalid)
                .setPlayDuration((int) playedMillis)
                .build();

        // Monitor type 101 to 105 follows the play stage. With no matching URLs nothing is sent to
        // monitors.
        List<String> urlList = findMonitorUrls(adItem.monitorConfigs, monitorId);
        if (urlList == null || urlList.size() <= 0) {
            return;
        }
        sendMonitor(context, urlList, monitorEvent);
    }

    /**
     * Sends only a monitor event, with no statistic payload. It uses the same type 2 URLs as
     * clicks and passes eventCode as text.
     */
    public void reportAdEvent(String posId, long wheelBrush, final AdItem adItem,
                              int tsInvalid, MonitorEvent.EventType eventType,int eventCode, int fromX, int fromY,int moveX,int moveY, boolean isRepeated) {

        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setTsInvalid(tsInvalid)
                .setEventType(eventType)
                .setCoordinates(fromX, fromY,moveX, moveY)
                .setEventCode(""+eventCode)
                .build();

        List<String> urlList = findMonitorUrls(adItem.monitorConfigs, 2);
        if (urlList == null || urlList.size() <= 0) {
            return;
        }
        sendMonitor(context, urlList, monitorEvent);

    }

    /**
     * Sends the click statistic with isRepeated, then a monitor event with coordinates to the type
     * 2 URLs.
     */
    public void reportAdClick(String posId, long wheelBrush, final AdItem adItem,
                              int tsInvalid, MonitorEvent.EventType eventType, int fromX, int fromY,int moveX,int moveY, boolean isRepeated) {

        try {
            JSONObject obj = createBaseObject();
            obj.put("dataType", "adcontent-a-clk");
            obj.put("posId", posId);
            obj.put("wheelBrush", wheelBrush);
            obj.put("usdkvc", 100);
            obj.put("adId", adItem.adId);
            obj.put("isRepeated", isRepeated);
            reportAsync(context, obj);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }

        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setTsInvalid(tsInvalid)
                .setEventType(eventType)
                .setCoordinates(fromX, fromY,moveX, moveY)
                .build();

        List<String> urlList = findMonitorUrls(adItem.monitorConfigs, 2);
        if (urlList == null || urlList.size() <= 0) {
            return;
        }
        sendMonitor(context, urlList, monitorEvent);
    }

    /**
     * Exposure goes to type 1 monitor URLs. isRepeated is not added to this payload.
     */
    public void reportAdExposure(String posId, long wheelBrush, final AdItem adItem, int tsInvalid, boolean isRepeated) {
        try {
            JSONObject obj = createBaseObject();
            obj.put("dataType", "adcontent-a-exp");
            obj.put("posId", posId);
            obj.put("wheelBrush", wheelBrush);
            obj.put("usdkvc", 100);
            obj.put("adId", adItem.adId);
            reportAsync(context, obj);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }

        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setTsInvalid(tsInvalid)
                .build();

        List<String> urlList = findMonitorUrls(adItem.monitorConfigs, 1);
        if (urlList == null || urlList.size() <= 0) {
            return;
        }
        sendMonitor(context, urlList, monitorEvent);
    }

    /**
     * Content reports carry conId and source and are never sent to monitors.
     */
    public void reportContentExposure(String posId, long wheelBrush, ContentItem contentItem) {
        try {
            JSONObject obj = createBaseObject();
            obj.put("dataType", "adcontent-c-exp");
            obj.put("conId", contentItem.contentId);
            obj.put("posId", posId);
            obj.put("source", contentItem.source);
            obj.put("wheelBrush", wheelBrush);
            obj.put("usdkvc", 100);
            reportAsync(context, obj);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }

    /**
     * reqId and reqResult are passed through unchanged.
     */
    public void reportRequest(String posId, long wheelBrush, String reqId, int reqResult) {
        try {
            JSONObject obj = createBaseObject();
            obj.put("dataType", "adcontent-req-c");
            obj.put("posId", posId);
            obj.put("wheelBrush", wheelBrush);
            obj.put("usdkvc", 100);
            obj.put("reqId", reqId);
            obj.put("reqResult", reqResult);
            reportAsync(context, obj);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }

    /**
     * The same fields as content exposure, under the content click dataType.
     */
    public void reportContentClick(String posId, long wheelBrush, ContentItem item) {
        try {
            JSONObject obj = createBaseObject();
            obj.put("dataType", "adcontent-c-clk");
            obj.put("conId", item.contentId);
            obj.put("posId", posId);
            obj.put("source", item.source);
            obj.put("wheelBrush", wheelBrush);
            obj.put("usdkvc", 100);
            reportAsync(context, obj);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }
}
