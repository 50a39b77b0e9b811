// Stand-in for the game framework's MARGgPlatform (a host program, not rebuilt): records the check.
package com.torlavio.sdk.gg;

import com.torlavio.sdk.MARSDK;

public class MARGgPlatform {
    private static final MARGgPlatform INSTANCE = new MARGgPlatform();

    public static MARGgPlatform getInstance() {
        return INSTANCE;
    }

    public void checkBannerNative() {
        MARSDK.getInstance().report("checkBannerNative");
    }
}
