/*
 * Tests the annotation-driven mapping between objects and JsonMap, and then JsonMap's value rules.
 * Sample's fields cover a renamed key, an enum written by its @Name, an array, an interface field
 * rebuilt through interfaceImplType, a field allowed to be null, and an @Ignored field. The second
 * test covers deep copy, difference, equality and hashing that ignore key order, concurrent use of
 * two maps in opposite directions, valueEquals across value kinds, and removal at a bad array
 * index.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.annotation.Ignored;
import app.annotation.Name;
import app.annotation.Persisted;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class JsonMapperTest {

    interface Shape {
    }

    static final class Circle implements Shape {
        @Persisted(key = "r") Integer radius;
    }

    enum Unit {
        @Name("cm") CENTIMETRE,
        @Name("in") INCH
    }

    static final class Sample {
        @Persisted(key = "full_name") String name;
        @Persisted(key = "unit") Unit unit;
        @Persisted(key = "tags") String[] tags;
        /**
         * Shape is an interface and cannot be instantiated, so interfaceImplType names the class
         * that reading builds.
         */
        @Persisted(key = "shape", interfaceImplType = Circle.class) Shape shape;
        /**
         * allowNull lets note stay null; a null note is left out of the written keys.
         */
        @Persisted(key = "note", allowNull = true) String note;
        /**
         * Neither written nor read back.
         */
        @Ignored String cache;
    }

    @Test
    public void objectsRoundTripThroughTheAnnotations() throws Exception {
        Circle circle = new Circle();
        circle.radius = 3;
        Sample in = new Sample();
        in.name = "Ann";
        in.unit = Unit.INCH;
        in.tags = new String[] {"a", "b"};
        in.shape = circle;
        in.cache = "not kept";

        JsonMap json = JsonMapper.toJson(in);
        // Exactly four keys are written: note is null and cache is ignored.
        assertEquals(new HashSet<>(Arrays.asList("full_name", "unit", "tags", "shape")), new HashSet<>(json.keyList()));
        assertEquals("in", json.optString("unit", null));
        assertEquals(3, (int) json.getMap("shape", false).optInt("r", null));

        // The map is turned into text and parsed again, so the read path starts from a fresh map.
        Sample out = JsonMapper.fromJson(JsonMapImpl.parse(json.toString()), Sample.class);
        assertEquals("Ann", out.name);
        assertEquals(Unit.INCH, out.unit);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(out.tags));
        assertEquals(3, (int) ((Circle) out.shape).radius);
        assertNull(out.note);
        assertNull(out.cache);

        // A null where allowNull is not set is refused.
        in.name = null;
        try {
            JsonMapper.serialize(in);
            fail();
        } catch (JsonException expected) {
        }
        // trySerialize does not throw here and returns an empty result.
        assertEquals(0, JsonMapper.trySerialize(in).length());
    }

    @Test
    public void mapsCopyCompareAndDiffer() throws InterruptedException {
        JsonMap a = JsonMapImpl.parse("{\"x\":1,\"y\":\"s\",\"o\":{\"k\":true},\"l\":[1,2]}");
        JsonMap b = a.copy();
        assertEquals(a, b);

        // The copy is deep: changing a nested map of the copy leaves the original alone.
        b.getMap("o", false).putBoolean("k", false);
        assertTrue(a.getMap("o", false).optBoolean("k", null));

        b.putLong("x", 2L);
        b.putString("z", "new");
        // The difference keeps the keys whose value in b is new or changed: o (nested k changed),
        // x (1 to 2) and z (added). The unchanged y and l are left out, and values come from b, so
        // x is 2.
        JsonMap diff = a.difference(b);
        assertEquals(new HashSet<>(Arrays.asList("o", "x", "z")), new HashSet<>(diff.keyList()));
        assertEquals(2L, (long) diff.optLong("x", null));

        // The same content with keys in another order is equal to a and has the same hash.
        JsonMap reordered = JsonMapImpl.parse("{\"l\":[1,2],\"o\":{\"k\":true},\"y\":\"s\",\"x\":1}");
        assertEquals(a, reordered);
        assertEquals(a.hashCode(), reordered.hashCode());

        // Two threads comparing and merging the same maps in opposite directions both finish.
        Thread forth = new Thread(() -> { for (int i = 0; i < 20000; i++) { a.equals(reordered); a.difference(reordered); a.putAll(reordered); } });
        Thread back = new Thread(() -> { for (int i = 0; i < 20000; i++) { reordered.equals(a); reordered.difference(a); reordered.putAll(a); } });
        // Daemon threads cannot keep the JVM alive if they hang. Each join waits at most 10 s, and
        // a thread still running afterwards fails the test.
        forth.setDaemon(true);
        back.setDaemon(true);
        forth.start();
        back.start();
        forth.join(10000);
        back.join(10000);
        assertFalse(forth.isAlive() || back.isAlive());

        // The stored int 1 matches the long 1L.
        assertTrue(a.valueEquals("x", 1L));
        assertTrue(a.valueEquals("y", ObjectValue.ofString("s")));
        // Wrapped values, strings and arrays alike, compare by content.
        assertTrue(a.valueEquals("l", JsonArrayWrapper.parse("[1,2]", false)));
        assertFalse(a.valueEquals("y", "t"));
        // A missing key gives false rather than an error.
        assertFalse(a.valueEquals("missing", "s"));
        assertEquals(JsonType.JsonArray, a.getValue("l", false).getType());
        // With true as the second argument, a missing key yields a value of type Null.
        assertEquals(JsonType.Null, a.getValue("missing", true).getType());

        JsonArrayView list = JsonArrayWrapper.parse("[1,2]", false);
        // A negative index makes remove return false and leaves both elements in place.
        assertFalse(list.remove(-1));
        assertEquals(2, list.length());
    }
}
