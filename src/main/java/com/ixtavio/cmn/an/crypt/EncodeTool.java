package com.ixtavio.cmn.an.crypt;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class EncodeTool {

    private EncodeTool() {
    }

    /** URL-encodes the text as UTF-8; null gives "". */
    public static String encode(String text) {
        return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
