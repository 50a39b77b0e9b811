/*
 * Gates dynamic native interstitials using limits parsed once from MggControl's dynamic-info JSON
 * and cached in the shared instance. takeIntersDynamic loads the config through
 * getDynamicOppoInfo, then checks the switch, the start threshold, the cooldown and the cap in
 * that order. It increments dynamic_inters_count only when all of them pass; dynamic_inters_show
 * and dynamic_inters_lastTime are only read here.
 */
package com.torlavio.sdk.gg.oppo.foroppo;

import android.util.Log;

import com.torlavio.sdk.gg.control.MggControl;

import org.json.JSONObject;

public class DynamicOppo {
	private final String TAG = "MARSDK-OPPO";
	private static DynamicOppo instance;
	public DynamicOppo(){
	}
	public static DynamicOppo getInstance(){
		if(instance==null){
			instance = new DynamicOppo();
		}
		return instance;
	}

	private boolean isParsed = false;

	private boolean dynamic_nativeInters_switch;
	private int dynamic_nativeInters_startNumber;
	private int dynamic_nativeInters_maxNumber;
	private int dynamic_nativeInters_intervalTime;

	public int dynamic_inters_show;
	public int dynamic_inters_count;
	public long dynamic_inters_lastTime;
	

	
	// 获取动态配置信息
	public boolean getDynamicOppoInfo(){
		JSONObject info =MggControl.getInstance().getDynamicInfo();
		if(info == null){
			Log.e(TAG, "getDynamicOppoInfo fail");
			return false;
		}
		// Null info fails even after an earlier parse; once parsed, later changes to the JSON are
		// ignored.
		if(isParsed){
			return true;
		}

		// Missing keys give false or 0, so the switch defaults to off and a 0 cap means no cap
		// below.
		dynamic_nativeInters_switch = info.optBoolean("nativeIntersSwitch");
		dynamic_nativeInters_startNumber = info.optInt("nativeIntersStartNumber");
		dynamic_nativeInters_maxNumber = info.optInt("nativeIntersMaxNumber");
		dynamic_nativeInters_intervalTime = info.optInt("nativeIntersIntervalTime");

		isParsed = true;
		return true;
	}
	

	

	// 获取插屏开关
	public boolean takeIntersDynamic(){
		// 获取配置信息
		if(!getDynamicOppoInfo()){
			return false;
		}
		// 动态开关
		if(!dynamic_nativeInters_switch){
			return  false;
		}
		
		// 开始次数
		if(dynamic_nativeInters_startNumber>dynamic_inters_show){
			Log.d(TAG, "dynamic inters fail for start number");
			return false;
		}
		// 间隔时间
		if(System.currentTimeMillis()-dynamic_nativeInters_intervalTime*1000L<dynamic_inters_lastTime){
			Log.d(TAG, "dynamic inters fail for interval time");
			return false;
		}
		// 显示数量
		if(dynamic_nativeInters_maxNumber!=0&&dynamic_inters_count>=dynamic_nativeInters_maxNumber){
			Log.d(TAG, "dynamic inters fail for max number");
			return false;
		}
		dynamic_inters_count++;
		Log.d(TAG, "dynamic inters take");
		return true;
	}
}
