package com.ixtavio.mobad.interact.model;

/** Where an ad's web page opens. */
public enum BrowserType {
    SYSTEM_BROWSER, WEB_VIEW
}
