/*
 * Checks PageCache's rules with a capacity of two keys and a length limit of five: which puts are
 * refused, how keys and string values are cut, when a repeated value changes nothing, and that
 * listeners hear of each accepted put later on the main looper.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.dispatch.TaskDispatcher;
import app.json.JsonArrayWrapper;
import app.json.JsonMapImpl;
import app.json.ObjectValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

    @Test
    public void cachesWithinItsRules() {
        // The arguments 2 and 5 appear below as a two-key capacity and a five-character limit on
        // keys and string values.
        PageStore cache = PageCache.create(new TaskDispatcher(), 2, 5);
        List<String> added = new ArrayList<>();
        cache.addListener(new PageListener() {
            @Override
            public void onPageAdded(PageStore store, String key) {
                // Fails the test if a listener is called on any thread other than the main one.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                added.add(key);
            }

            @Override
            public void onPageRemoved(PageStore store, String key) {
            }
        });

        // Blank keys, blank or empty values and the refused types.
        assertFalse(cache.putPage(" ", ObjectValue.ofString("v")));
        assertFalse(cache.putPage("k", null));
        assertFalse(cache.putPage("k", ObjectValue.ofNull()));
        assertFalse(cache.putPage("k", ObjectValue.ofString("   ")));
        assertFalse(cache.putPage("k", ObjectValue.ofBoolean(true)));
        assertFalse(cache.putPage("k", ObjectValue.ofDouble(1.5)));
        assertFalse(cache.putPage("k", ObjectValue.ofObject(JsonMapImpl.newEmpty())));
        assertFalse(cache.putPage("k", ObjectValue.ofArray(JsonArrayWrapper.empty())));
        assertFalse(cache.hasPages());

        // Key and string value are cut to the key limit; the same value again changes nothing.
        assertTrue(cache.putPage("abcdefgh", ObjectValue.ofString("0123456789")));
        // The page is stored under the cut key, so it reads back under abcde, not under the full
        // key.
        assertEquals("01234", cache.getPage("abcde").optString());
        // Returning false here also means no listener call, as the single abcde in added shows.
        assertFalse(cache.putPage("abcde", ObjectValue.ofString("01234")));

        // Capacity two: a third key is refused, an existing key may still change.
        assertTrue(cache.putPage("n", ObjectValue.ofLong(7L)));
        assertFalse(cache.putPage("other", ObjectValue.ofInt(1)));
        // The existing key n accepts a new value while the cache is full; int 8 replaces long 7.
        assertTrue(cache.putPage("n", ObjectValue.ofInt(8)));
        // The refused puts leave no trace, and keys are listed in insertion order.
        assertEquals("{\"abcde\":\"01234\",\"n\":8}", cache.getPages().toString());

        // Listeners hear of each change on the main thread.
        assertTrue(added.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // n appears twice, once for each accepted change, while the refused key and the unchanged
        // repeat are absent.
        assertEquals(List.of("abcde", "n", "n"), added);
    }
}
