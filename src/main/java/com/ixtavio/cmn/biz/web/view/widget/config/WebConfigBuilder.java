/*
 * Collects a web widget's page listener, extra request headers, JavaScript switch and SSL error
 * listener through chained setters that each return the same instance. build() returns that same
 * object rather than a copy, so later setter calls still change what was handed on.
 */
package com.ixtavio.cmn.biz.web.view.widget.config;

import com.ixtavio.cmn.biz.web.view.widget.callback.SslErrorListener;
import com.ixtavio.cmn.biz.web.view.widget.callback.WebListener;

import java.util.Map;

/** Settings of a WebWidget; build() hands the finished settings on. */
public class WebConfigBuilder {

    public WebListener webListener;
    public Map<String, String> headers;
    /**
     * JavaScript stays on unless setJsEnabled(false) is called.
     */
    public boolean jsEnabled = true;
    public SslErrorListener sslErrorListener;

    public WebConfigBuilder setWebListener(WebListener listener) {
        webListener = listener;
        return this;
    }

    public WebConfigBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public WebConfigBuilder setJsEnabled(boolean enabled) {
        jsEnabled = enabled;
        return this;
    }

    public WebConfigBuilder setSslErrorListener(SslErrorListener listener) {
        sslErrorListener = listener;
        return this;
    }

    public WebConfigBuilder build() {
        return this;
    }
}
