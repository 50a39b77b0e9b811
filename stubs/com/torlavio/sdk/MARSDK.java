// Stand-in for the game framework's MARSDK (a host program, not rebuilt): keeps the game activity and its
// params, forwards results and lifecycle calls to the plug-in's listener and callback, and records what the
// plug-in reports so the game's part can read it.
package com.torlavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torlavio.sdk.base.IMARSDKListener;

import java.util.ArrayList;
import java.util.List;

public class MARSDK {
    private static final MARSDK INSTANCE = new MARSDK();

    private Activity context;
    private SDKParams params;
    private IMARSDKListener listener;
    private ActivityCallbackAdapter activityCallback;
    /** What the plug-in reported back, in order. */
    public final List<String> reports = new ArrayList<String>();

    public static MARSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, SDKParams params) {
        this.context = activity;
        this.params = params;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public SDKParams getSDKParams() {
        return params;
    }

    public void setSDKListener(IMARSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void runOnMainThread(Runnable r) {
        context.runOnUiThread(r);
    }

    public void report(String what) {
        reports.add(what);
    }

    public void onResult(int code, String msg) {
        report("result " + code + " " + msg);
        if (listener != null) listener.onResult(code, msg);
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }
}
