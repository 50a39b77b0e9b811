package com.ixtavio.mobad.interact;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixtavio.mobad.cmn.action.AppLinkHelper;

/**
 * The page's bridge, as window.WebActionHandler: it hands the page its video and takes actions
 * the page signs with the jsSign it was opened with. "deeplink" and "browser" are opened here;
 * every accepted action also goes to the listener.
 */
class WebActionHandler {

    private final Context context;
    private final String jsSign;
    private final String videoUrl;
    private final boolean autoPlay;
    private final Listener listener;
    private final AppLinkHelper appLinkHelper;

    WebActionHandler(Context context, String jsSign, String videoUrl, boolean autoPlay,
                     Listener listener, AppLinkHelper appLinkHelper) {
        this.context = context;
        this.jsSign = jsSign;
        this.videoUrl = videoUrl;
        this.autoPlay = autoPlay;
        this.listener = listener;
        this.appLinkHelper = appLinkHelper;
    }

    @JavascriptInterface
    public String getVideoUrl() {
        return videoUrl == null ? "" : videoUrl;
    }

    @JavascriptInterface
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /** Returns false, doing nothing, when the sign is not the page's. */
    @JavascriptInterface
    public boolean onAction(String sign, String action, String data) {
        if (jsSign == null || !jsSign.equals(sign)) {
            return false;
        }
        if (appLinkHelper != null && "deeplink".equals(action)) {
            appLinkHelper.openDeepLink(context, data);
        } else if (appLinkHelper != null && "browser".equals(action)) {
            appLinkHelper.openBrowser(context, data);
        }
        if (listener != null) {
            listener.onAction(action, data);
        }
        return true;
    }

    public interface Listener {
        void onAction(String action, String data);
    }
}
