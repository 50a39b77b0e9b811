// Stand-in for the game framework's OppoSDK login part (a host program, not rebuilt): records a login request.
package com.torlavio.sdk;

public class OppoSDK {
    private static final OppoSDK INSTANCE = new OppoSDK();

    public static OppoSDK getInstance() {
        return INSTANCE;
    }

    public void login() {
        MARSDK.getInstance().report("login");
    }
}
