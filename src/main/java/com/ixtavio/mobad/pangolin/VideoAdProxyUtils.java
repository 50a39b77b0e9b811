/*
 * Static helpers for two jobs. One checks whether TransActivity runs in the calling process: the
 * activity's manifest entry comes from PackageManager and the current process name from
 * ActivityManager. The other keeps a process-wide map of reward video objects that are stored
 * under an id and taken out by removeRewardVideoAd.
 */
package com.ixtavio.mobad.pangolin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bykv.vk.openvk.TTRdVideoObject;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.text.StringTool;
import com.ixtavio.cmn.an.transactivity.api.TransActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoAdProxyUtils {
    /**
     * Shared by all callers in the process; ConcurrentHashMap allows concurrent add and remove but
     * rejects null keys and values, which addRewardVideoAd filters out.
     */
    private static Map<String, TTRdVideoObject> rewardVideoAds = new ConcurrentHashMap<String, TTRdVideoObject>();
    /**
     * True when the activity is flagged multiprocess or its process name equals the current one;
     * false for a null context, missing activity info, unknown current process, or a different
     * process. For example, current "app" against "app:trans" gives false.
     */
    public static final boolean isTransActivityReady(Context context) {
        if (context == null) {
            return false;
        }
        ActivityInfo activityInfo = getActivityInfo(context, TransActivity.class);

        if (activityInfo == null) {
            LogTool.debug("VideoAdProxyUtils", "null activity info");
        } else {
            boolean multiProcess = ((activityInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) == ActivityInfo.FLAG_MULTIPROCESS);
            if (multiProcess) {
                LogTool.debug("VideoAdProxyUtils", "multi process is true");
                return true;
            }
            String curProcName = getCurrentProcessName(context);
            if (curProcName == null) {
                LogTool.debug("VideoAdProxyUtils", "unknown current process");
            } else {
                LogTool.debug("VideoAdProxyUtils", "trans process name =" + activityInfo.processName);
                boolean sameProcess = curProcName.equals(activityInfo.processName);
                if (sameProcess) {
                    LogTool.debug("VideoAdProxyUtils", "same process = true");
                    return true;
                } else {
                    LogTool.debug("VideoAdProxyUtils", "same process = false");
                }

            }
        }
        return false;
    }

    /**
     * Returns null for null arguments or when the component is not declared; the exception is only
     * logged as a warning, and no extra flags are requested.
     */
    public static final ActivityInfo getActivityInfo(Context context, Class activityClazz) {
        if (context == null) {
            return null;
        }
        if (activityClazz == null) {
            return null;
        }
        try {
            ComponentName componentName = new ComponentName(context, activityClazz);
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.warn("VideoAdProxyUtils", "", e);
        }
        return null;
    }

    /**
     * Looks for the running-process entry whose pid equals this process's pid and returns its
     * name. It returns null if the list is null, no entry matches, or the name is empty.
     */
    public static final String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos == null) {
            return null;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = procInfos.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if (info.pid == android.os.Process.myPid()) {
                processName = info.processName;
                break;
            }
        }
        LogTool.debug("VideoAdProxyUtils", "current process =" + processName);
        // An empty name becomes null, which isTransActivityReady treats as an unknown process.
        return TextUtils.isEmpty(processName) ? null : processName;
    }

    /**
     * Null or empty ids and null ads are ignored; reusing an id replaces the earlier object.
     */
    public static void addRewardVideoAd(String adId, TTRdVideoObject videoAd) {
        try {
            if (!StringTool.isNullOrEmpty(adId) && videoAd != null) {
                rewardVideoAds.put(adId, videoAd);
                LogTool.debug("VideoAdProxyUtils", "addIRewardVideoAd size=" + rewardVideoAds.size());
            }
        } catch (Exception e) {
            LogTool.error("VideoAdProxyUtils", "", e);
        }
    }

    /**
     * Removes the entry for the id and returns it, so a second call with the same id returns null;
     * a null or empty id also gives null.
     */
    public static TTRdVideoObject removeRewardVideoAd(String adId) {
        TTRdVideoObject videoAd = null;
        try {
            if (!StringTool.isNullOrEmpty(adId)) {
                videoAd = rewardVideoAds.remove(adId);
                LogTool.debug("VideoAdProxyUtils", "removeIRewardVideoAd size=" + rewardVideoAds.size());
            }
        } catch (Exception e) {
            LogTool.error("VideoAdProxyUtils", "", e);
        }
        return videoAd;
    }


}
