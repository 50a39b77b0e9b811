package com.ixtavio.mobad.cmn.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.sys.app.AppTool;

/** Opens what an ad click leads to: deep links, the app store, instant apps, apps and pages. */
public class AppLinkHelper {

    private static final String TAG = "AppLinkHelper";

    public interface AppLinkCallback {
        void onSuccess();

        void onFailed(int errCode, String errMsg);
    }

    /** Starts the link's activity if one resolves it. */
    public boolean openDeepLink(Context context, String link) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Opens the store page of the package, handing on the ad's keys and extra data. */
    public boolean startDownload(Context context, String pkg, String posId, String downloadExtra,
                                 String extraData, String appSecret, String appKey) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
                .putExtra("posId", posId).putExtra("downloadExtra", downloadExtra)
                .putExtra("extraData", extraData).putExtra("appKey", appKey).putExtra("appSecret", appSecret);
        return start(context, intent);
    }

    /** Opens an instant app by its url; -1 when nothing on the device runs it. */
    public void openInstant(Context context, String appKey, String appSecret, String url,
                            AppLinkCallback callback, String extraData) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .putExtra("appKey", appKey).putExtra("appSecret", appSecret).putExtra("extraData", extraData);
        if (start(context, intent)) {
            callback.onSuccess();
        } else {
            callback.onFailed(-1, "no instant app host for " + url);
        }
    }

    public boolean launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        return intent != null && start(context, intent);
    }

    public void openBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppTool.canHandleIntent(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "start " + intent, e);
        }
        return false;
    }
}
