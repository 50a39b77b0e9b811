package com.ixtavio.cmn.model;

/** Which module of the SDK is speaking, for the statistics it sends. */
public final class ModelInfo {

    private ModelInfo() {
    }

    public static String getModelId() {
        return "mobad";
    }

    public static String getModelVersion() {
        return "100";
    }
}
