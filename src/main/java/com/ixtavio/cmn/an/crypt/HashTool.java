/*
 * Hashes text with SHA-256 into a fixed-width lower-case hex string.
 */
package com.ixtavio.cmn.an.crypt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashTool {

    private HashTool() {
    }

    /** SHA-256 of the UTF-8 text, as 64 lower-case hex digits. */
    public static String hash(String text) {
        try {
            // String.valueOf makes a null text hash as the four letters "null".
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            // %064x pads with leading zeros, so a digest that starts with zero bytes still gives
            // 64 digits.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
