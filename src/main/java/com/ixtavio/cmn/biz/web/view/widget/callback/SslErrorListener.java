/*
 * Hands the app an SSL error together with the handler that lets it proceed with or cancel the
 * load.
 */
package com.ixtavio.cmn.biz.web.view.widget.callback;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public interface SslErrorListener {
    void onReceivedSslError(SslErrorHandler handler, SslError error);
}
