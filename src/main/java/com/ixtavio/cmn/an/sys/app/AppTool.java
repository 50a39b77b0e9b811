/*
 * Package manager queries: whether any activity handles an intent, whether a package is installed,
 * and the package's version name.
 */
package com.ixtavio.cmn.an.sys.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class AppTool {

    private AppTool() {
    }

    /** True when some activity on the device resolves the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // A NameNotFoundException from this lookup is what marks the package as absent.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package's version name, or "" when it is not installed. */
    public static String getVersionName(Context context, String pkg) {
        try {
            String name = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            // A null versionName also gives "", so callers can't tell it apart from a package that
            // is not installed.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
