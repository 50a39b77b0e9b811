// Stand-in for the game framework's MggControl (a host program, not rebuilt): holds the dynamic ad config
// that the game's server would send.
package com.torlavio.sdk.gg.control;

import org.json.JSONObject;

public class MggControl {
    private static final MggControl INSTANCE = new MggControl();
    private JSONObject dynamicInfo;

    public static MggControl getInstance() {
        return INSTANCE;
    }

    public JSONObject getDynamicInfo() {
        return dynamicInfo;
    }

    public void setDynamicInfo(JSONObject dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }
}
