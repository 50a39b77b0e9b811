/*
 * Null-or-empty check for strings; a string of only whitespace counts as non-empty.
 */
package com.ixtavio.cmn.an.text;

public final class StringTool {

    private StringTool() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
