package com.ixtavio.mobad.provider.statistic;

/** The SDK module that sends a statistic. */
public class StatisticModelIdentify {
    public final String modelId;
    public final String modelVersion;

    public StatisticModelIdentify(String modelId, String modelVersion) {
        this.modelId = modelId;
        this.modelVersion = modelVersion;
    }
}
