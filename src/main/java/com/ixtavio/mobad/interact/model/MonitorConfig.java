package com.ixtavio.mobad.interact.model;

import java.util.List;

/** Third-party monitor urls for one event type: 1 exposure, 2 click, 101 to 105 play progress. */
public class MonitorConfig {
    public Integer type;
    public List<String> urls;
}
