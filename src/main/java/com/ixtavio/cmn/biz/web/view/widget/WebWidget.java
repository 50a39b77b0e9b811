/*
 * Builds and owns one WebView set up from a WebConfigBuilder. The constructor applies the
 * JavaScript setting and installs a client that passes SSL errors and finished pages to the
 * config's listeners. loadUrl sends the config's headers with each request, and destroy stops any
 * load before freeing the view.
 */
package com.ixtavio.cmn.biz.web.view.widget;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtavio.cmn.biz.web.view.widget.config.WebConfigBuilder;

import java.util.Collections;

/**
 * A WebView set up from a WebConfigBuilder: JavaScript on or off, extra headers on each load,
 * SSL errors handed to the listener (cancelled when there is none).
 */
public class WebWidget {

    private final WebView webView;
    private final WebConfigBuilder config;

    public WebWidget(Context context, final WebConfigBuilder config) {
        this.config = config;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(config.jsEnabled);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // When a listener is set it decides the outcome through the handler; with no
                // listener the load is cancelled.
                if (config.sslErrorListener != null) {
                    config.sslErrorListener.onReceivedSslError(handler, error);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The listener is optional and is called with each finished url.
                if (config.webListener != null) {
                    config.webListener.onPageFinished(url);
                }
            }
        });
    }

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        // A null header map is sent as an empty one.
        webView.loadUrl(url, config.headers == null ? Collections.<String, String>emptyMap() : config.headers);
    }

    public void destroy() {
        // Stopping first halts any load in progress before the view is destroyed.
        webView.stopLoading();
        webView.destroy();
    }
}
