package com.ixtavio.mobad.interact.model;

import java.util.List;

/** One ad and what a click on it opens. */
public class AdItem {
    /** "1" deep link, "2" download, "3" instant app. */
    public String interactionType;
    public String deepLink;
    public String targetUrl;
    public String packageName;
    /** "2" opens downloadDeepLink, else the store download. */
    public String downloadType;
    public String downloadDeepLink;
    public String downloadExtra;
    public String extraData;
    public String instantUrl;
    public String adId;
    public String materialVersion;
    public String videoUrl;
    public AppKeys downloadInfo;
    public AppKeys instantInfo;
    public BrowserType browserType;
    public Boolean autoPlay;
    public List<MonitorConfig> monitorConfigs;

    /** The key pair an app store or instant-app host checks. */
    public static class AppKeys {
        public String appKey;
        public String appSecret;
    }
}
