package com.ixtavio.mobad.model.data;

/** One material file of an ad: where it is fetched from and its description. */
public class MaterialFileData {
    public String url;
    public String desc;

    public MaterialFileData(String url, String desc) {
        this.url = url;
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
