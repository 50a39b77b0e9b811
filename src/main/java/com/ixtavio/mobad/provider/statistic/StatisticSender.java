package com.ixtavio.mobad.provider.statistic;

import android.content.Context;

import com.ixtavio.mobad.service.config.ConfigManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts statistics as JSON to the statistics server of ConfigManager, under the path of the
 * given topic, tagged with the sending module. Blocking: call it off the main thread.
 */
public class StatisticSender {

    private final StatisticModelIdentify identify;

    public StatisticSender(Context context, StatisticModelIdentify identify) {
        this.identify = identify;
    }

    /** Throws IOException when there is no server or it does not answer 2xx. */
    public void report(String topic, String json) throws IOException {
        String server = ConfigManager.getInstance().getStatisticUrl();
        if (server == null) {
            throw new IOException("no statistics server set");
        }
        String url = topic == null || topic.isEmpty() ? server : server + "/" + topic;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("X-Model-Id", identify.modelId);
            conn.setRequestProperty("X-Model-Version", identify.modelVersion);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("statistics server answered " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
