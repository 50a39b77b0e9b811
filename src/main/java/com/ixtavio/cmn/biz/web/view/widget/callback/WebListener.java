/*
 * Tells the listener the url of a page that has finished loading.
 */
package com.ixtavio.cmn.biz.web.view.widget.callback;

public interface WebListener {
    void onPageFinished(String url);
}
