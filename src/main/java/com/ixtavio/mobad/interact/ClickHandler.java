/*
 * Routes an ad click to the matching way of opening it, then reports the outcome through a
 * ClickCallback. handle is the entry point: it reads the interaction type and dispatches to the
 * link, download or instant path. Each of those paths falls back to executeWebPage when its own
 * attempt is impossible or fails, as long as a target URL exists. executeWebPage either opens the
 * system browser or signs the URL and shows the WebView video page. One AppLinkHelper, set once
 * when the singleton is built, is shared by every path and by VideoWebViewHelper.
 */
package com.ixtavio.mobad.interact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtavio.cmn.an.crypt.EncodeTool;
import com.ixtavio.cmn.an.crypt.HashTool;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.sys.app.AppTool;
import com.ixtavio.mobad.cmn.action.AppLinkHelper;
import com.ixtavio.mobad.interact.model.AdItem;
import com.ixtavio.mobad.interact.model.BrowserType;
import com.ixtavio.mobad.service.config.ConfigManager;

/**
 * Handler class for click
 */
class ClickHandler {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built handler
     * to other threads.
     */
    private static volatile ClickHandler instance;
    /**
     * Set only once through setAppLinkHelper; every open, launch, download and browser call goes
     * through this helper.
     */
    private AppLinkHelper appLinkHelper;

    private ClickHandler() {

    }

    /**
     * Get handler instance
     *
     * @return ClickHandler
     */
    public static ClickHandler getInstance() {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // second check stops two racing threads from both creating an instance.
        if (instance == null) {
            synchronized (ClickHandler.class) {
                if (instance == null) {
                    instance = new ClickHandler();
                    // Installed while still inside the lock, so no caller gets an instance without
                    // a helper; later setAppLinkHelper calls are ignored.
                    instance.setAppLinkHelper(new AppLinkHelper());
                }
            }
        }
        return instance;
    }

    private static String stripToken(String url) {
        try {
            int index = findTokenIndex(url);
            if (-1 != index) {
                url = url.substring(0, index - 1);
            }
        } catch (Exception e) {
            LogTool.debug("interact", "", e);
        }
        LogTool.info("interact", "result=" + url);
        return url;
    }


    /**
     * Open the deep link, falling back to the web page
     */
    private void executeLink(Context context, String posId, final AdItem item,
                             DialogInterface.OnDismissListener dismissListener, WebActionHandler.Listener webActionListener, ClickCallback callback) {
        // Without a deep link, the target URL decides the outcome: a web page if there is one,
        // otherwise error -1 for action 5.
        if (TextUtils.isEmpty(item.deepLink)) {
            if (TextUtils.isEmpty(item.targetUrl)) {
                //Notice invalid link
                if (callback != null) {
                    callback.onOpenedWithCode(5, -1);
                }
            } else {
                //Use web
                executeWebPage(context, posId, item, dismissListener, webActionListener, callback);
            }
            return;
        }

        boolean isOpened = false;
        try {
            // setComponent(null) leaves the target to system resolution. NEW_TASK is needed
            // because the context may not be an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.deepLink));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The resolve check runs before startActivity, so a deep link with no handler falls
            // through to the web fallback instead of throwing. Any exception also leaves isOpened
            // false.
            if (AppTool.canHandleIntent(context, intent)) {
                context.startActivity(intent);
                isOpened = true;
            }
        } catch (Exception e) {
            LogTool.debug("interact", "", e);
        }
        LogTool.info("interact", "executeLink:" + isOpened);
        // The callback is notified only once: success 5, the web page path, or error -2 when no
        // fallback URL exists.
        if (isOpened) {
            if (callback != null) {
                callback.onOpened(5);
            }
        } else if (!TextUtils.isEmpty(item.targetUrl)) {
            //Use web
            executeWebPage(context, posId, item, dismissListener, webActionListener, callback);
        } else {
            //Notice failure
            if (callback != null) {
                callback.onOpenedWithCode(5, -2);
            }
        }

    }

    /**
     * Reports action 3 right after asking the helper to show the page, without waiting to learn
     * whether the page opened.
     */
    private void executeVideo(Context context, String videoUrl, String url, String jsSign, boolean isAutoPlay,
                              DialogInterface.OnDismissListener dismissListener, WebActionHandler.Listener webActionListener, ClickCallback callback) {
        //Use WebView video page
        VideoWebViewHelper.getInstance().show(context, videoUrl, url, jsSign, isAutoPlay, dismissListener, webActionListener);

        LogTool.debug("interact", "executeVideoWebView isAutoPlay = " + isAutoPlay + ",videoUrl=" + videoUrl + ",url=" + url);
        if (callback != null) {
            callback.onOpened(3);
        }
    }

    /**
     * Uses lastIndexOf, so the last occurrence of the token parameter wins. Returns -1 for null or
     * empty input.
     */
    private static int findTokenIndex(String url) {
        int index = -1;
        try {
            if (!TextUtils.isEmpty(url)) {
                index = url.lastIndexOf("oppo_union_token=");
            }
        } catch (Exception e) {
            LogTool.debug("interact", "", e);
        }
        LogTool.info("interact", "getJsSignParamIndex=" + index);
        return index;
    }

    /**
     * Launch the installed app, otherwise start the download
     */
    private void executeDownload(Context context, final AdItem item, String posId,
                                 DialogInterface.OnDismissListener dismissListener, WebActionHandler.Listener webActionListener, ClickCallback callback) {
        // If the app is already installed, the download path is skipped: the deep link is used if
        // present (reported as action 5), otherwise the app is launched (action 4).
        if (!TextUtils.isEmpty(item.packageName) &&  AppTool.isAppInstalled(context, item.packageName)) {
            if (!TextUtils.isEmpty(item.deepLink)) {
                executeLink(context, posId, item, dismissListener, webActionListener, callback);
            } else {
                executeHome(context, item.packageName, callback);
            }
            return;
        }

        boolean jumpResult = false;

        // Download type "2" tries the download deep link. Any other type needs both packageName
        // and extraData, and reads downloadInfo's key and secret, so downloadInfo must be non-null
        // when it is reached.
        if("2".equals(item.downloadType)) {
            //Type "2" opens the download deep link directly
            if(!TextUtils.isEmpty(item.downloadDeepLink)) {
                jumpResult = appLinkHelper.openDeepLink(context,item.downloadDeepLink);
            }
        }else {
            if(!TextUtils.isEmpty(item.packageName) && !TextUtils.isEmpty(item.extraData)) {
                jumpResult = appLinkHelper.startDownload(context,item.packageName,posId,item.downloadExtra,item.extraData,item.downloadInfo.appSecret,item.downloadInfo.appKey);
            }
        }

        // If jumpResult stays false because of missing data or a failed helper call, this falls
        // back to the web page, or reports -2 for action 1.
        if (!jumpResult) {
            if (!TextUtils.isEmpty(item.targetUrl)) {
                executeWebPage(context, posId, item, dismissListener, webActionListener, callback);
            } else {
                // The callback is not null-checked here. This relies on handle having substituted
                // a no-op callback.
                callback.onOpenedWithCode(1, -2);
            }
        } else {
            callback.onOpened(1);
        }
    }

    /**
     * Instant path, action 6: it needs an instant URL plus instantInfo with both appKey and
     * appSecret. Missing data falls back to the web page or reports -1.
     */
    private void executeInstant(final Context context, final String posId, final AdItem item,
                                DialogInterface.OnDismissListener dismissListener, WebActionHandler.Listener webActionListener, final ClickCallback callback) {
        if (TextUtils.isEmpty(item.instantUrl)) {
            if (TextUtils.isEmpty(item.targetUrl)) {
                //Notice invalid link
                callback.onOpenedWithCode(6, -1);
            } else {
                //Use web
                executeWebPage(context, posId, item, dismissListener, webActionListener, callback);
            }
            return;
        }

        if (item.instantInfo == null || TextUtils.isEmpty(item.instantInfo.appKey) || TextUtils.isEmpty(item.instantInfo.appSecret)) {
            if (!TextUtils.isEmpty(item.targetUrl)) {
                //Use web
                executeWebPage(context, posId, item, dismissListener, webActionListener, callback);
            } else {
                //Notice invalid instant link or data
                callback.onOpenedWithCode(6, -1);
            }
            return;
        }

        LogTool.info("interact", "executeInstant:");
        // The result arrives later through this callback, not as a return value. Success reports
        // 6. On failure the web fallback is posted to the context's main looper so it runs on the
        // main thread whichever thread reports the failure.
        AppLinkHelper.AppLinkCallback appLinkCallback = new AppLinkHelper.AppLinkCallback() {
            @Override
            public void onSuccess() {
                callback.onOpened(6);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(item.targetUrl)) {
                    //Use web
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            executeWebPage(context, posId, item, dismissListener, webActionListener, callback);
                        }
                    });
                } else {
                    //Notice failure
                    callback.onOpenedWithCode(6, errCode);
                }
            }
        };

        appLinkHelper.openInstant(context, item.instantInfo.appKey, item.instantInfo.appSecret, item.instantUrl, appLinkCallback,item.extraData);

    }

    /**
     * Action 4: reports success or -2 according to the boolean returned by launchApp.
     */
    private void executeHome(Context context, String packageName, final ClickCallback callback) {
        boolean isOpened = appLinkHelper.launchApp(context, packageName);
        LogTool.debug("interact", "executeHome:" + isOpened);

        if (isOpened) {
            callback.onOpened(4);
        } else {
            callback.onOpenedWithCode(4, -2);
        }
    }

    /**
     * Error -1 under action 3 means there is no target URL. The system-browser type reports action
     * 2 without checking whether the browser opened.
     */
    private void executeWebPage(Context context, String posId, AdItem item,
                                DialogInterface.OnDismissListener dismissListener, WebActionHandler.Listener webActionListener, ClickCallback callback) {
        if (TextUtils.isEmpty(item.targetUrl)) {
            if (callback != null) {
                callback.onOpenedWithCode(3, -1);
            }
            return;
        }

        if(item.browserType == BrowserType.SYSTEM_BROWSER) {
            LogTool.debug("interact", "executeBrowser targetUrl=" + item.targetUrl);
            appLinkHelper.openBrowser(context, item.targetUrl);
            callback.onOpened(2);
            return;
        }

        // posId must be non-null here, because lastIndexOf is called on it. Only the part after
        // the last underscore enters the signature: "a_b_123" gives "123", and an id with no
        // underscore is used whole.
        String posIdSuffix = posId;
        int lastUnderscore = posIdSuffix.lastIndexOf("_");
        if (lastUnderscore >= 0) {
            posIdSuffix = posIdSuffix.substring(lastUnderscore + 1);
            LogTool.info("interact", "tempPosId" + posIdSuffix);
        }
        //Sign the url without its token parameter
        String urlWithoutToken = stripToken(item.targetUrl);
        String jsSignSecret = ConfigManager.getInstance().getJsSignSecret();

        String materialId = item.adId;
        String materialVersion = item.materialVersion;

        String encodedUrl = EncodeTool.encode(urlWithoutToken);
        // The signature input is the secret, the encoded stripped URL, the posId suffix, then adId
        // and materialVersion, each added only when non-empty. For example, suffix "123", adId
        // "A9" and an empty version give secret + encodedUrl + "123A9".
        String baseStr = jsSignSecret + encodedUrl + posIdSuffix;
        baseStr += TextUtils.isEmpty(materialId) ? "" : materialId;
        baseStr += TextUtils.isEmpty(materialVersion) ? "" : materialVersion;
        String jsSign = HashTool.hash(baseStr);

        // The page gets the unstripped target URL, while jsSign covers the stripped one. A null
        // autoPlay counts as false.
        executeVideo(context, item.videoUrl, item.targetUrl, jsSign,
                (item.autoPlay != null) ? item.autoPlay : false,
                dismissListener, webActionListener, callback);
    }

    /**
     * A null context or item reports -1 under action 0 and stops. posId is only read on the web
     * page path.
     */
    public void handle(Context context, final AdItem item, String posId, DialogInterface.OnDismissListener dismissListener,
                       WebActionHandler.Listener webActionListener, ClickCallback callback) {
        LogTool.info("interact", "execute handle");
        if (context == null || item == null) {
            if (callback != null) {
                callback.onOpenedWithCode(0, -1);
            }
            return;
        }

        // A no-op callback lets the execute methods call it without null checks, and several of
        // them do exactly that.
        if (callback == null) {
            callback = new ClickCallback() {

                @Override
                public void onOpened(int action) {
                }

                @Override
                public void onOpenedWithCode(int action, int errCode) {
                }
            };
        }

        // Switching on a null String throws, so interactionType must be non-null. Unknown types
        // report -2 under action 0.
        switch (item.interactionType) {
            case "1":
                executeLink(context, posId, item, dismissListener, webActionListener, callback);
                break;
            case "2":
                executeDownload(context, item, posId, dismissListener, webActionListener, callback);
                break;
            case "3":
                executeInstant(context, posId, item, dismissListener, webActionListener, callback);
                break;
            default:
                //Notice failure
                callback.onOpenedWithCode(0, -2);
                break;
        }

    }

    /**
     * Reports action 2 whatever openBrowser does, and skips the callback when it is null.
     */
    public void executeBrowser(Context context,String url,ClickCallback callback) {
        appLinkHelper.openBrowser(context, url);
        LogTool.debug("interact", "executeBrowser url=" + url);
        if(callback != null) {
            callback.onOpened(2);
        }
    }



    /**
     * action is the path that handled the click: 0 handle, 1 download, 2 system browser, 3 web
     * page, 4 app launch, 5 deep link, 6 instant. In this handler, errCode -1 means required data
     * was missing and -2 means the open attempt failed; the instant path may pass on the helper's
     * own code.
     */
    public interface ClickCallback {
        void onOpened(int action);

        void onOpenedWithCode(int action, int errCode);
    }

    /**
     * Only the first assignment takes effect; later calls return early. The same helper is handed
     * to VideoWebViewHelper so both share one instance.
     */
    public void setAppLinkHelper(AppLinkHelper appLinkHelper) {
        if(this.appLinkHelper != null) {
            return;
        }

        this.appLinkHelper = appLinkHelper;
        VideoWebViewHelper.getInstance().setAppLinkHelper(this.appLinkHelper);
    }

}
