package com.ixtavio.mobad.cmn.action.utils;

import java.util.HashMap;
import java.util.Map;

public final class ReportParamsBuilder {

    private ReportParamsBuilder() {
    }

    /** The play fields of a report: state, position and duration in milliseconds. */
    public static Map<String, String> build(String playState, long position, long duration) {
        Map<String, String> params = new HashMap<>();
        params.put("vPlySt", playState);
        params.put("vPlyPos", String.valueOf(position));
        params.put("vDrt", String.valueOf(duration));
        return params;
    }
}
