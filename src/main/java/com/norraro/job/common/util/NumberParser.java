/*
 * Parses text into a double or a long, returning the caller's default for null, blank or malformed
 * input instead of throwing.
 */
package com.norraro.job.common.util;

public final class NumberParser {

    private NumberParser() {
    }

    public static double parseDouble(String s, double defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Trimming first means " 42 " parses as 42; Double.parseDouble also accepts forms such
            // as "1e3" and "NaN".
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // A value beyond the long range, such as "9223372036854775808", throws
            // NumberFormatException and so yields the default.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
