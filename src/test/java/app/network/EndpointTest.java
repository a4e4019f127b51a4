/*
 * Tests how Endpoint.Init picks its URL. The choices are the default, a rotation list driven by a
 * stored date and index, an override map from a kvinit answer, and the tracker.api system
 * property. Endpoint keeps this as static state, so tearDown resets the clock, the property, the
 * overrides and the rotation after each test.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.json.JsonArrayView;
import app.json.JsonArrayWrapper;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.util.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndpointTest {

    private static final long HOUR = 60 * 60 * 1000L;

    @After
    public void tearDown() {
        TimeUtils.clockOverrideMs = -1L;
        System.clearProperty("tracker.api");
        Endpoint.setInitOverrideUrls(null);
        Endpoint.Init.loadRotationUrl(null, 0L, -1);
    }

    /**
     * Loads the list with the given stored date and index, then returns the URL Init uses next.
     */
    private String rotate(JsonArrayView urls, long date, int index) {
        Endpoint.Init.loadRotationUrl(urls, date, index);
        return Endpoint.Init.getUrl().toString();
    }

    @Test
    public void initUrlsRotateOnceADayAndKvinitOverridesThem() {
        // The clock is pinned at day 100 so the rotation dates compare exactly.
        long now = 100 * 24 * HOUR;
        TimeUtils.clockOverrideMs = now;
        JsonArrayView urls = JsonArrayWrapper.empty();
        urls.addString("https://a.invalid/kvinit", true);
        urls.addString("https://b.invalid/kvinit", true);

        assertEquals("https://tracker.invalid/kvinit", rotate(null, 0L, -1));
        // Index -1 means nothing is stored yet, so the first URL is taken and recorded as a
        // rotation dated now.
        assertEquals("https://a.invalid/kvinit", rotate(urls, 0L, -1));
        assertTrue(Endpoint.Init.isRotationUrlRotated());
        assertEquals(now, Endpoint.Init.getRotationUrlDate());
        // Stored only an hour ago, so index 0 is kept and no rotation happens.
        assertEquals("https://a.invalid/kvinit", rotate(urls, now - HOUR, 0));
        assertFalse(Endpoint.Init.isRotationUrlRotated());
        // Stored 25 hours ago, so the index moves from 0 to 1.
        assertEquals("https://b.invalid/kvinit", rotate(urls, now - 25 * HOUR, 0));
        assertEquals(1, Endpoint.Init.getRotationUrlIndex());
        // From index 1 after a day, it wraps back to 0 in the two-entry list.
        assertEquals("https://a.invalid/kvinit", rotate(urls, now - 25 * HOUR, 1));

        JsonMap overrides = JsonMapImpl.newEmpty();
        overrides.putString("init", "https://c.invalid/v2/kvinit");
        Endpoint.setInitOverrideUrls(overrides);
        assertEquals("https://c.invalid/v2/kvinit", Endpoint.Init.getUrl().toString());
        // The override replaces only the init URL; Update keeps its default.
        assertEquals("https://tracker.invalid/track/update", Endpoint.Update.getUrl().toString());

        System.setProperty("tracker.api", "http://127.0.0.1:8123");
        // The property replaces the scheme and host but keeps the override's /v2/kvinit path.
        assertEquals("http://127.0.0.1:8123/v2/kvinit", Endpoint.Init.getUrl().toString());
    }
}
