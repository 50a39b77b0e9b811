package com.ixtavio.mobad.interact.model;

/** A piece of content shown beside ads. */
public class ContentItem {
    public String contentId;
    public String source;
}
