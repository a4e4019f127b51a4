/*
 * String helpers: UTF-8 charset lookup with a platform-default fallback, a blank check treating
 * null as blank, and length truncation.
 */
package app.util;

import java.nio.charset.Charset;

public final class Strings {

    /**
     * Returns UTF-8 charset when available.
     */
    public static Charset utf8Charset() {
        return Charset.isSupported("UTF-8")
                ? Charset.forName("UTF-8")
                : Charset.defaultCharset();
    }
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Truncates string to maxLen (non-null).
     */
    public static String truncate(String s, int maxLen) {
        // A negative maxLen counts as 0, so truncate("abc", -2) returns "", and a null s throws
        // NullPointerException.
        return s.length() > Math.max(0, maxLen) ? s.substring(0, Math.max(0,maxLen)) : s;
    }
}
