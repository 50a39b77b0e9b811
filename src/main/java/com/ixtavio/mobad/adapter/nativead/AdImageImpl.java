/*
 * Fixed ImageInfo holding the url and digest given at construction; the getters return them
 * exactly as passed, null included.
 */
package com.ixtavio.mobad.adapter.nativead;

public class AdImageImpl implements ImageInfo {
    private final String url;
    private final String md5;

    public AdImageImpl(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMd5() {
        return md5;
    }
}
