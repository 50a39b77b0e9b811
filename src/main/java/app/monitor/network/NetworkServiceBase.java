/*
 * Base network service whose hooks do nothing: initMonitor answers false and the three report
 * methods drop their arguments, so a subclass must override them to have any effect.
 * NetworkTracker holds one request's state, set by onRequest and then onResponse or onFailure.
 */
package app.monitor.network;

import org.json.JSONObject;

public class NetworkServiceBase
{
	public boolean initMonitor(String config)
	{
		return false;
	}

	public void reportEvent(String event, JSONObject category, JSONObject metric, JSONObject extra)
	{
	}

	public void reportApiError(long startTime, long endTime, String category, String metric,
			String traceCode, int errorCode, JSONObject extra)
	{
	}

	public void reportSla(long startTime, long endTime, String category, String metric,
			String traceCode, int errorCode, JSONObject extra)
	{
	}

	/** Follows one request: its url, the answer's code and tracked header, and whether it failed. */
	public static class NetworkTracker
	{
		private String url;
		private String header;
		/**
		 * Stays -1 until onResponse or onFailure sets a code.
		 */
		private int code = -1;
		private boolean failed;

		public void onRequest(String url)
		{
			this.url = url;
		}

		public void onResponse(String headerValue, int code)
		{
			this.header = headerValue;
			this.code = code;
		}

		public void onFailure(String headerValue, int code)
		{
			this.header = headerValue;
			this.code = code;
			this.failed = true;
		}
	}
}
