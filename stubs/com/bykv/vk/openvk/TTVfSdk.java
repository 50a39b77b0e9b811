/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

import android.content.Context;

/** Init succeeds for any non-empty app id; each init sets the state anew. */
public final class TTVfSdk {
    private static final TTVfManager MANAGER = new TTVfManager();
    private static volatile boolean initSuccess;

    private TTVfSdk() {
    }

    public interface InitCallback {
        void fail(int code, String msg);

        void success();
    }

    public static void init(Context context, TTVfConfig config, InitCallback callback) {
        initSuccess = config.appId != null && !config.appId.isEmpty();
        if (initSuccess) {
            callback.success();
        } else {
            callback.fail(4000, "app id is empty");
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** The same manager always, whether init has finished or not. */
    public static TTVfManager getVfManager() {
        return MANAGER;
    }
}
