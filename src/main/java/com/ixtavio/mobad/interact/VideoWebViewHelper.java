/*
 * Builds a WebWidget with JavaScript on, exposes a WebActionHandler bridge to it under the name
 * the page calls, and places the widget's view in a full-screen, title-less Dialog that is shown
 * and handed back to the caller. The shared instance carries the AppLinkHelper given to
 * setAppLinkHelper, and each show() passes the helper current at that moment into its new bridge,
 * so a later setAppLinkHelper does not reach bridges that already exist. Each show() creates its
 * own widget, and dismissing the dialog frees it.
 */
package com.ixtavio.mobad.interact;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixtavio.cmn.biz.web.view.widget.WebWidget;
import com.ixtavio.cmn.biz.web.view.widget.config.WebConfigBuilder;
import com.ixtavio.mobad.cmn.action.AppLinkHelper;

/**
 * Opens an ad's page, with its video, in a full-screen dialog over the given activity context.
 * The page reaches the SDK through WebActionHandler.
 */
class VideoWebViewHelper {

    private static final VideoWebViewHelper INSTANCE = new VideoWebViewHelper();
    private AppLinkHelper appLinkHelper;

    static VideoWebViewHelper getInstance() {
        return INSTANCE;
    }

    void setAppLinkHelper(AppLinkHelper helper) {
        appLinkHelper = helper;
    }

    Dialog show(Context context, String videoUrl, String url, String jsSign, boolean autoPlay,
                final DialogInterface.OnDismissListener dismissListener, WebActionHandler.Listener listener) {
        // JavaScript has to be enabled, since the page can reach the bridge only from script.
        final WebWidget web = new WebWidget(context, new WebConfigBuilder().setJsEnabled(true).build());
        ((WebView) web.getView()).addJavascriptInterface(
                new WebActionHandler(context, jsSign, videoUrl, autoPlay, listener, appLinkHelper), "WebActionHandler");
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(web.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The widget is destroyed before the caller's listener runs, which ties its life to this
        // dialog; a null dismissListener leaves only that cleanup.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                web.destroy();
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
            }
        });
        web.loadUrl(url);
        dialog.show();
        return dialog;
    }
}
