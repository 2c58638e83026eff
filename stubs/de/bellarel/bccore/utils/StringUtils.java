/*
 * Stand-in for bcCore's string utilities (bcCore is not to be had here).
 */
package de.bellarel.bccore.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** @return the substring, with begin and end clamped to the string's length */
    public static String secSubString(String s, int begin, int end) {
        int e = Math.min(Math.max(end, 0), s.length());
        return s.substring(Math.min(Math.max(begin, 0), e), e);
    }
}
