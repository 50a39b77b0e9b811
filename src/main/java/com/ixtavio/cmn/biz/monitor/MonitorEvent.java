/*
 * Collects monitor url parameters through a Builder and fixes them into an event. Each setter
 * stores one named string value, and a repeat call replaces it. Only the fields that were set
 * appear in the parameters.
 */
package com.ixtavio.cmn.biz.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

/** One event for third-party monitor urls: the fields that are set become query parameters. */
public class MonitorEvent {

    public enum EventType {
        CLICK, SLIDE
    }

    private final Map<String, String> params;

    private MonitorEvent(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        /**
         * LinkedHashMap keeps the parameters in the order they were first set.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setTsInvalid(int tsInvalid) {
            params.put("tsInvalid", String.valueOf(tsInvalid));
            return this;
        }

        public Builder setPlayDuration(int millis) {
            params.put("playDuration", String.valueOf(millis));
            return this;
        }

        public Builder setEventType(EventType type) {
            // String.valueOf writes the enum name, e.g. CLICK, or "null" for a null type.
            params.put("eventType", String.valueOf(type));
            return this;
        }

        public Builder setCoordinates(int fromX, int fromY, int moveX, int moveY) {
            // Joined as fromX,fromY,moveX,moveY, e.g. 10,20,5,0.
            params.put("coordinates", fromX + "," + fromY + "," + moveX + "," + moveY);
            return this;
        }

        public Builder setEventCode(String code) {
            params.put("eventCode", code);
            return this;
        }

        public MonitorEvent build() {
            // Copying the map means later builder calls don't change an event that was already
            // built.
            return new MonitorEvent(new LinkedHashMap<>(params));
        }
    }
}
