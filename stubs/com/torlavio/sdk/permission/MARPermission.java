// Stand-in for the game framework's MARPermission (a host program, not rebuilt): asks Android for the
// permissions not yet held and tells the listener the outcome.
package com.torlavio.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class MARPermission {
    private static final MARPermission INSTANCE = new MARPermission();
    private IPermissionResultListener listener;

    public static MARPermission getInstance() {
        return INSTANCE;
    }

    public void requestPermissions(Activity activity, int code, String[] permissions, IPermissionResultListener l) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            l.onPermissionSuccess();
            return;
        }
        listener = l;
        activity.requestPermissions(missing.toArray(new String[0]), code);
    }

    public void onRequestPermissionsResult(Activity activity, int code, String[] permissions, int[] results) {
        if (listener == null) return;
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        IPermissionResultListener l = listener;
        listener = null;
        if (denied.isEmpty()) l.onPermissionSuccess();
        else l.onPermissionFailed(denied.toArray(new String[0]), new String[0]);
    }
}
