package com.ixtavio.mobad.adapter.nativead;

/** One image of a native ad. */
public interface ImageInfo {
    String getUrl();

    /** The image's digest when the network gives one, else "". */
    String getMd5();
}
