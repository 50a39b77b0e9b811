// Stand-in for the SDK-monitor library's SDKMonitor (not served by any registry): a plain monitor that keeps
// what it is given (per app id) instead of sending it.
package com.bytedance.framwork.core.sdkmonitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class SDKMonitor
{
	public interface IGetExtendParams
	{
		Map<String, String> getCommonParams();
		String getSessionId();
	}

	public JSONObject config;
	public IGetExtendParams extendParams;
	/** Every event, API error and SLA record handed in, in order: its kind, then its arguments. */
	public final List<List<Object>> records = new ArrayList<List<Object>>();

	public void monitorEvent(String event, JSONObject category, JSONObject metric, JSONObject extra)
	{
		records.add(Arrays.<Object>asList("event", event, category, metric, extra));
	}

	public void monitorApiError(long start, long end, String category, String metric, String traceCode, int errorCode, JSONObject extra)
	{
		records.add(Arrays.<Object>asList("api_error", start, end, category, metric, traceCode, errorCode, extra));
	}

	public void monitorSLA(long start, long end, String category, String metric, String traceCode, int errorCode, JSONObject extra)
	{
		records.add(Arrays.<Object>asList("sla", start, end, category, metric, traceCode, errorCode, extra));
	}
}
