package com.ixtavio.mobad.model.entity;

import java.util.Objects;

/** An image to fetch: from url to savePath; two models for the same url and path are equal. */
public class ImageModel {
    private String url;
    private String key;
    private String savePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageModel && Objects.equals(url, ((ImageModel) o).url)
                && Objects.equals(savePath, ((ImageModel) o).savePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, savePath);
    }
}
