/*
 * Mutable holder of what one template displays: ids, texts, app and frame info, privacy links,
 * countdown values and media URLs with their descriptions. Every setter assigns its field or
 * fields and returns the same object, so one expression can fill it. The public fields can also be
 * read or written directly. Fields that are never set keep Java defaults: null for references and
 * 0 for numbers.
 */
package com.ixtavio.mobad.template.data;

import com.ixtavio.mobad.template.AppInfo;
import com.ixtavio.mobad.template.FrameInfo;

/** What a template shows, filled in with chained setters. */
public class TemplateData {
    public String adId;
    public String adSource;
    public String title;
    public String desc;
    public int actionType;
    public AppInfo appInfo;
    public FrameInfo frame;
    public String buttonText;
    public AppPrivacyInfo appPrivacy;
    public int interactionType;
    /**
     * Written together with totalCountdown by setCountdown. Nothing here converts units, so both
     * keep whatever units the caller passes.
     */
    public long countdown;
    public long totalCountdown;
    public String imageUrl;
    public String imageDesc;
    public String iconUrl;
    public String iconDesc;
    public String extraImageUrl;
    public String extraImageDesc;
    public String videoPath;
    public String videoDesc;

    /**
     * Returns this rather than a copy, so a chain like new TemplateData().setAdId(a).setTitle(t)
     * fills one object.
     */
    public TemplateData setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public TemplateData setAdSource(String adSource) {
        this.adSource = adSource;
        return this;
    }

    public TemplateData setTitle(String title) {
        this.title = title;
        return this;
    }

    public TemplateData setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public TemplateData setActionType(int actionType) {
        this.actionType = actionType;
        return this;
    }

    public TemplateData setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public TemplateData setFrame(FrameInfo frame) {
        this.frame = frame;
        return this;
    }

    public TemplateData setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public TemplateData setAppPrivacy(AppPrivacyInfo appPrivacy) {
        this.appPrivacy = appPrivacy;
        return this;
    }

    public TemplateData setInteractionType(int interactionType) {
        this.interactionType = interactionType;
        return this;
    }

    public TemplateData setCountdown(long countdown, long totalCountdown) {
        this.countdown = countdown;
        this.totalCountdown = totalCountdown;
        return this;
    }

    /**
     * Each media setter writes a URL or path and its description together, so passing null for
     * either clears that field.
     */
    public TemplateData setImage(String url, String desc) {
        imageUrl = url;
        imageDesc = desc;
        return this;
    }

    public TemplateData setIcon(String url, String desc) {
        iconUrl = url;
        iconDesc = desc;
        return this;
    }

    public TemplateData setExtraImage(String url, String desc) {
        extraImageUrl = url;
        extraImageDesc = desc;
        return this;
    }

    public TemplateData setVideo(String path, String desc) {
        videoPath = path;
        videoDesc = desc;
        return this;
    }
}
