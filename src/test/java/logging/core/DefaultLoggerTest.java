/*
 * Checks DefaultLogger's level threshold, the formatted records its listener receives, and its
 * buffer of recent records. Each test swaps in a listener that collects record strings, logs
 * through a tagged LevelLogger, changes the level, and counts what got through.
 */
package logging.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DefaultLoggerTest {

    private static List<String> listen(DefaultLogger logger) {
        List<String> seen = new ArrayList<>();
        // The listener is swapped for one that collects each record's formatted text, so tests can
        // count what passed the threshold.
        logger.listener = record -> seen.add(record.toString());
        return seen;
    }

    @Test
    public void thresholdAndRecentRecords() {
        DefaultLogger logger = new DefaultLogger();
        List<String> seen = listen(logger);
        LevelLogger job = logger.tagged("Tracker", "Job");

        // At the starting level, debug is dropped but warn passes.
        job.debug("hidden at info");
        job.w("warn");
        logger.level = Logger.TRACE;
        job.trace("t");
        job.error(new IllegalStateException("boom"));
        for (int i = 0; i < 5; i++) {
            job.i("info " + i);
        }
        // With the level at NONE, both the ASSERT message and the error are suppressed, so 1 warn
        // + 1 trace + 1 error + 5 info = 8 records.
        logger.level = Logger.NONE;
        logger.log(Log.ASSERT, "Tracker", "Job", "never printed");
        job.e("off");

        assertEquals("W/KVA/Tracker: Job: warn", seen.get(0));
        assertEquals("T/KVA/Tracker: Job: t", seen.get(1));
        assertTrue(seen.get(2).startsWith("E/KVA/Tracker: Job: java.lang.IllegalStateException: boom"));
        assertEquals(8, seen.size());
        // Only the five newest records at info and above are kept.
        List<LogRecord> recent = logger.getRecent();
        assertEquals(5, recent.size());
        // The warn and the error came before the five info records, so only info 0 to info 4
        // remain in the buffer.
        assertEquals("info 0", recent.get(0).value);
        assertEquals("info 4", recent.get(4).value);
    }

    @Test
    public void forcedLoggingPrintsEverything() {
        // Making the forcelogging tag loggable lets a trace record through even though the level
        // is NONE.
        ShadowLog.setLoggable("kochava.forcelogging", Log.VERBOSE);
        DefaultLogger logger = new DefaultLogger();
        List<String> seen = listen(logger);
        logger.level = Logger.NONE;
        logger.tagged("Tracker", "Job").t("forced");
        assertEquals(1, seen.size());
    }
}
