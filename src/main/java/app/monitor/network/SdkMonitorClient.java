package app.monitor.network;

import android.content.Context;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkMonitorClient extends NetworkServiceBase 
{
	private SDKMonitor sdkMonitor;
	

	@Override
	public boolean initMonitor(String config)
	{
		Context context = AppContextHolder.instance().context();
		
		JSONObject json;
		try{
			json = new JSONObject(config);
		} catch (JSONException ignored) {
			StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
			json = null;
		}
		if (json == null){
			return false;
		}
		
		String appId=null, channel=null;
		List<String> configUrls = new ArrayList<String>();
		List<String> reportUrls = new ArrayList<String>();
		
		try{
			appId = json.getString((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
			channel = json.getString((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));

			JSONArray configArray = json.getJSONArray((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
			JSONArray reportArray = json.getJSONArray((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));

			for(int i=0; i<configArray.length(); i++){
				configUrls.add(configArray.getString(i));
			}
			for(int i=0; i<reportArray.length(); i++){
				reportUrls.add(reportArray.getString(i));
			}

			if(configUrls.size() <=0 || reportUrls.size() <=0){
				return false;
			}
			
			SDKMonitorUtils.setConfigUrl(appId, configUrls);
			SDKMonitorUtils.setDefaultReportUrl(appId, reportUrls);
		} catch (JSONException ignored)	{
			StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
		}

		json.remove((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
		json.remove((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));

		final String channelCopy = channel;
		final JSONObject params = json;
		SDKMonitorUtils.initMonitor(context, appId, json, new SDKMonitor.IGetExtendParams() {
			@Override
			public Map<String, String> getCommonParams() {
				Map<String, String> map = new HashMap<String, String>();
				try{
					String usertype = (String)(params.getBoolean((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}))
									?StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})
									:StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
					map.put((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}), usertype);
				} catch (JSONException ignored){
					StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
				}
				
				map.put((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}), channelCopy);
				return map;
			}
			
			@Override
			public String getSessionId() {
				return null;
			}
		});
		
		this.sdkMonitor = SDKMonitorUtils.getInstance(appId);
		return true;
	}

	@Override
	public void reportEvent(String event, JSONObject category, JSONObject metric, JSONObject extra)
	{
		if(this.sdkMonitor == null) return;
		
		if(category.length() <=0 && metric.length() <=0 ) {
			return;
		}
		
		this.sdkMonitor.monitorEvent(event, category, metric, extra);
	}
	
	@Override
	public void reportApiError(long startTime, long endTime,
			String category, String metric, String traceCode, int errorCode,
			JSONObject extra)
	{
		if(this.sdkMonitor == null) return;
		
		this.sdkMonitor.monitorApiError(startTime, endTime, category, metric, traceCode, errorCode, null);
	}

	@Override
	public void reportSla(long startTime, long endTime, String category,
			String metric, String traceCode, int errorCode, JSONObject extra)
	{
		if(this.sdkMonitor == null) return;
		
		this.sdkMonitor.monitorSLA(startTime, endTime, category, metric, traceCode, errorCode, null);
	}

	
}
