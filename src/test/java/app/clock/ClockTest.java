/*
 * Checks that a clock from ClockFactory reports the overridden time, then shifts it by the offset
 * read from a parsed timing answer.
 */
package app.clock;

import static org.junit.Assert.assertEquals;

import app.event.EventRecordImpl;
import app.json.JsonMapImpl;
import app.util.TimeUtils;

import org.junit.After;
import org.junit.Test;

public class ClockTest {

    @After
    public void tearDown() {
        // Puts the shared static override back to -1 after each test, so the pinned time does not
        // carry into other tests.
        TimeUtils.clockOverrideMs = -1L;
    }

    @Test
    public void theClockRunsByKvinitsOffset() {
        TimeUtils.clockOverrideMs = 1_000_000L;
        Clock clock = ClockFactory.create();
        assertEquals(1_000_000L, clock.currentTimeMillis());
        // An offset of -2.5 becomes -2500 ms, so the reading drops from 1,000,000 to 997,500.
        clock.setOffset(EventRecordImpl.build(JsonMapImpl.parse("{\"timing\":{\"offset\":-2.5}}")).getTiming().getOffset());
        assertEquals(997_500L, clock.currentTimeMillis());
    }
}
