/*
 * Stand-in for the maker's com.ideit.util library (not available), written from this program's calls.
 */
package com.ideit.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** False for null and the empty string. */
    public static boolean hasValue(String s) {
        return s != null && s.length() > 0;
    }
}
