package com.ixtavio.mobad.service.config;

/** Settings the SDK gets from its host: the web pages' signing secret and the statistics server. */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();
    private volatile String jsSignSecret = "";
    private volatile String statisticUrl;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getJsSignSecret() {
        return jsSignSecret;
    }

    public void setJsSignSecret(String secret) {
        jsSignSecret = secret == null ? "" : secret;
    }

    /** Where statistics and ad reports are posted; null sends nothing. */
    public String getStatisticUrl() {
        return statisticUrl;
    }

    public void setStatisticUrl(String url) {
        statisticUrl = url;
    }
}
