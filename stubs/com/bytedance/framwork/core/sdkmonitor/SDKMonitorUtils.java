// Stand-in for the SDK-monitor library's SDKMonitorUtils (not served by any registry): keeps, per app id,
// the config and report URLs, the init params and one SDKMonitor.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SDKMonitorUtils
{
	public static final Map<String, List<String>> CONFIG_URLS = new HashMap<String, List<String>>();
	public static final Map<String, List<String>> REPORT_URLS = new HashMap<String, List<String>>();
	private static final Map<String, SDKMonitor> MONITORS = new HashMap<String, SDKMonitor>();

	public static synchronized void setConfigUrl(String appId, List<String> urls)
	{
		CONFIG_URLS.put(appId, urls);
	}

	public static synchronized void setDefaultReportUrl(String appId, List<String> urls)
	{
		REPORT_URLS.put(appId, urls);
	}

	public static synchronized void initMonitor(Context context, String appId, JSONObject config, SDKMonitor.IGetExtendParams params)
	{
		SDKMonitor m = getInstance(appId);
		m.config = config;
		m.extendParams = params;
	}

	public static synchronized SDKMonitor getInstance(String appId)
	{
		SDKMonitor m = MONITORS.get(appId);
		if (m == null) {
			m = new SDKMonitor();
			MONITORS.put(appId, m);
		}
		return m;
	}
}
