/*
 * send returns at once; a ThreadPoolTool task then visits the urls in list order, one connection
 * at a time.
 */
package com.ixtavio.mobad.service.monitor;

import android.content.Context;
import android.net.Uri;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.thread.ThreadPoolTool;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Calls each third-party monitor url with the event's fields as query parameters, off the caller's thread. */
public final class MonitorSender {

    private MonitorSender() {
    }

    public static void send(Context context, final List<String> urls, final MonitorEvent event) {
        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    // Parameters are appended to each url's existing query, so a key already in
                    // the url ends up there twice.
                    Uri.Builder b = Uri.parse(url).buildUpon();
                    for (Map.Entry<String, String> p : event.getParams().entrySet()) {
                        b.appendQueryParameter(p.getKey(), p.getValue());
                    }
                    try {
                        // getResponseCode sends the request, a GET by HttpURLConnection's default,
                        // and waits for the status; the body is never read.
                        HttpURLConnection conn = (HttpURLConnection) new URL(b.build().toString()).openConnection();
                        LogTool.debug("MonitorSender", url + " -> " + conn.getResponseCode());
                        conn.disconnect();
                    } catch (Exception e) {
                        // A failing url is logged and skipped, and the loop goes on to the next
                        // one.
                        LogTool.warn("MonitorSender", "send " + url, e);
                    }
                }
            }
        });
    }
}
