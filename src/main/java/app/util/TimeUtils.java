package app.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers backed by an overridable clock.
 *
 * <p>A non-negative {@link #clockOverrideMs} or {@link #elapsedOverrideMs}
 * replaces the system value.</p>
 *
 * <p>Note: {@code currentTimeMillis()} is wall-clock time. For durations, use
 * {@link #elapsedRealtime()}.</p>
 */
public final class TimeUtils {

    /**
     * -1 means no override; any value of 0 or more, 0 included, replaces the system clock.
     */
    public static volatile long clockOverrideMs = -1L;
    public static volatile long elapsedOverrideMs = -1L;

    private final static String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private final static String TIMESTAMP_DATE_PATTERN = "yyyyMMdd";

    /**
     * @return current timestamp as {@link Date}.
     */
    public static Date now() {
        return new Date(TimeUtils.currentTimeMillis());
    }

    /**
     * @return current time in millis from the override clock or system clock
     */
    public static long currentTimeMillis() {
        long override = clockOverrideMs;
        if (override >= 0L) {
            return override;
        }
        return System.currentTimeMillis();
    }

    /**
     * @return current time as seconds from epoch.
     */
    public static long currentTimeSeconds() {
        return TimeUtils.millisToSeconds(currentTimeMillis());
    }

    /**
     * @param date input date
     *
     * @return formatted ISO8601 date in UTC.
     */
    public static String formatIso8601(Date date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * @param date input date
     *
     * @return formatted yyyyMMdd date in UTC.
     */
    public static String formatDate(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_DATE_PATTERN, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * @param millis input millis
     *
     * @return millis converted to seconds.
     */
    public static long millisToSeconds(long millis) {
        // Integer division truncates toward zero: 1999 becomes 1, and -1999 becomes -1.
        return (millis / 1000L);
    }

    /**
     * @return millis since boot including sleep, or the override value.
     */
    public static long elapsedRealtime() {
        long override = elapsedOverrideMs;
        if (override >= 0L) {
            return override;
        }
        return SystemClock.elapsedRealtime();
    }

    /**
     * @param seconds 3.31448 time in seconds
     *
     * @return 3.3145 (Four decimal place)
     */
    public static double roundToFourDecimals(final double seconds) {
        // Example: 3.31448 × 10000 = 33144.8, which rounds to 33145 and gives 3.3145.
        return Math.round(seconds * 10000.0) / 10000.0;
    }

    /**
     * @param seconds 5.03 seconds
     *
     * @return 5030 (millis)
     */
    public static long toMillis(double seconds) {
        return Math.round(seconds * 1000.0);
    }

    /**
     * Sleeps for the given number of milliseconds, ignoring interruption.
     */
    public static void sleep(long millis) {
        try {
            // The interrupt flag is not restored, so callers cannot see that an interrupt
            // happened.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * @param sinceMillis clock millis
     *
     * @return currentTimeMillis() - sinceMillis
     */
    public static long elapsedSince(long sinceMillis) {
        // Based on the overridable wall clock, so the result may be negative if the clock goes
        // back.
        return currentTimeMillis() - sinceMillis;
    }

    /**
     * @param sinceMillis clock millis
     *
     * @return seconds between now and the provided timestamp, rounded to four decimals
     */
    public static double elapsedSecondsSince(long sinceMillis) {
        return roundToFourDecimals(millisToSecondsDouble(elapsedSince(sinceMillis)));
    }

    /**
     * @param millis input millis
     *
     * @return millis converted to seconds.
     */
    public static double millisToSecondsDouble(long millis) {
        return (millis / 1000.0);
    }
}
