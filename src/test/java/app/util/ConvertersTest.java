/*
 * Checks the helpers the tracker uses to read loosely typed values and to convert times. Both
 * tests call static utilities directly, and TimeUtils.clockOverrideMs fixes the clock for the time
 * checks.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.json.JsonMapImpl;

import org.junit.After;
import org.junit.Test;

public class ConvertersTest {

    @After
    public void clearClock() {
        // Puts -1 back after every test so the fixed clock set in convertsTimes cannot carry into
        // other tests.
        TimeUtils.clockOverrideMs = -1L;
    }

    @Test
    public void convertsTheWayTheTrackerReadsValues() {
        assertEquals("b", Converters.firstNonNull(null, "b", "c"));
        // Any number of arguments is accepted, and when all of them are null the result is null.
        assertEquals("c", Converters.firstNonNull(null, null, null, "c"));
        assertNull(Converters.firstNonNull(null, null));

        assertEquals("https://x.test/a?b=1", Converters.toUriOrDefault("https://x.test/a?b=1", Uri.EMPTY).toString());
        // A non-string input returns the given default instance itself.
        assertSame(Uri.EMPTY, Converters.toUriOrDefault(42, Uri.EMPTY));

        // A JSON map converts to its JSON text, while an int is not converted and yields the
        // default.
        assertEquals("{\"a\":1}", Converters.toStringOrDefault(JsonMapImpl.parse("{\"a\":1}"), "d"));
        assertEquals("d", Converters.toStringOrDefault(5, "d"));
        assertEquals("d", Converters.stringOrDefault("  ", "d"));

        // "1" counts as true and "FALSE" is matched regardless of case, while 2 is not a boolean
        // and gives null.
        assertTrue(Converters.toBoolean("1"));
        assertFalse(Converters.toBoolean("FALSE"));
        assertNull(Converters.toBoolean(2));
        assertEquals(7L, (long) Converters.toLong("7"));
        // A fractional string is not an integer, so the result is null rather than a truncated 7.
        assertNull(Converters.toInteger("7.5"));
        // Numbers compare with a tolerance, but a string and a number are not equal.
        assertTrue(Converters.valuesEqual(1, 1.00001));
        assertFalse(Converters.valuesEqual("1", 1));

        assertEquals(5L, MathUtils.clampLong(1L, 5L, 10L));
        assertEquals(10L, MathUtils.clampLong(50L, 5L, 10L));
    }

    @Test
    public void convertsTimes() {
        // Conversion truncates: 1999 ms gives 1 s, not 2.
        assertEquals(1L, TimeUtils.millisToSeconds(1999L));
        assertEquals(1.5, TimeUtils.millisToSecondsDouble(1500L), 0.0);
        // 1.2345 s is 1234.5 ms, which rounds up to 1235.
        assertEquals(1235L, TimeUtils.toMillis(1.2345));

        TimeUtils.clockOverrideMs = 10_000L;
        assertEquals(10L, TimeUtils.currentTimeSeconds());
        // With the clock at 10 000 ms, 10 000 − 8 765 = 1 235 ms elapsed, which is 1.235 s.
        assertEquals(1.235, TimeUtils.elapsedSecondsSince(8_765L), 0.0);
        assertEquals(3.3145, TimeUtils.roundToFourDecimals(3.31448), 0.0);
        // The fixed clock of 10 000 ms formats as 10 s after the epoch, in UTC.
        assertEquals("1970-01-01T00:00:10.000Z", TimeUtils.formatIso8601(TimeUtils.now()));
    }
}
