/*
 * Keeps a JsonMap view over one org.json JSONObject. Every write funnels through putRaw, which
 * unwraps values with Converters and turns any exception into false. Every read funnels through
 * rawValue, which passes present values through Converters.wrapJson before the typed converters
 * see them. Most public methods lock the instance. putAll, difference and equals read the other
 * map without ever holding both maps' locks at once.
 */
package app.json;

import app.util.Converters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class JsonMapImpl implements JsonMap {

    /**
     * The constructor and wrap store the caller's JSONObject itself, not a copy, so changes made
     * through either reference show up in both.
     */
    public final JSONObject json;

    public JsonMapImpl(JSONObject json) {
        this.json = json;
    }

    public static JsonMap newEmpty() {
        return new JsonMapImpl(new JSONObject());
    }

    public static JsonMap wrap(JSONObject obj) {
        return new JsonMapImpl(obj);
    }

    public static JsonMap parse(String jsonString) {
        return parseOr(jsonString, true);
    }

    /**
     * Any exception thrown while parsing ends here. With fallbackOnEmpty true the caller gets a
     * fresh empty map, otherwise null; parse always asks for the empty map.
     */
    public static JsonMap parseOr(String jsonString, boolean fallbackOnEmpty) {
        try {
            return new JsonMapImpl(new JSONObject(jsonString));
        }
        catch (Exception ex) {
            return fallbackOnEmpty ? new JsonMapImpl(new JSONObject()) : null;
        }
    }

    //region Put

    @Override
    public synchronized boolean putMap(String key, JsonMap value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putArray(String key, JsonArrayView value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putString(String key, String value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putInt(String key, int value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putLong(String key, long value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putFloat(String key, float value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putDouble(String key, double value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putBoolean(String key, boolean value) {
        return putRaw(key, value);
    }

    @Override
    public synchronized boolean putValue(String key, JsonValue value) {
        // Stores the payload that the JsonValue carries, not the wrapper, so reads see the same
        // raw value as after a typed put.
        return putRaw(key, value.getValue());
    }

    /**
     * Values that read back as null are skipped, so keys holding nothing are never copied;
     * existing keys of this map are overwritten by the incoming ones. The other map is read
     * before this map's lock is taken, so no thread holds one map's lock while it waits for the
     * other's.
     */
    @Override
    public void putAll(JsonMap map) {
        JsonMapImpl mapImpl = new JsonMapImpl(map.getJsonObject());
        synchronized (this) {
            Iterator<String> iterator = mapImpl.json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = mapImpl.rawValue(key);
                if (value == null) {
                    continue;
                }
                putRaw(key, value);
            }
        }
    }

    /**
     * Not synchronized itself. The put methods and putAll call it while holding this map's lock,
     * and difference and equals call it on a new local map that no other thread can reach. Any
     * exception from JSONObject.put (for example, org.json rejects a NaN or infinite number)
     * becomes false, and the map is left as it was.
     */
    public final boolean putRaw(String key, Object value) {
        try {
            json.put(key, Converters.unwrap(value));
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    //endregion

    //region Opt

    @Override
    public synchronized String optString(String key, String defaultValue) {
        // Each opt method hands the wrapped raw value to a Converters helper. An absent key
        // reaches the helper as null, and the helper returns defaultValue.
        return Converters.toStringOrDefault(rawValue(key), defaultValue);
    }

    @Override
    public synchronized Integer optInt(String key, Integer defaultValue) {
        return Converters.toIntegerOrDefault(rawValue(key), defaultValue);
    }

    @Override
    public synchronized Long optLong(String key, Long defaultValue) {
        return Converters.toLongOrDefault(rawValue(key), defaultValue);
    }

    @Override
    public synchronized Float optFloat(String key, Float defaultValue) {
        return Converters.toFloatOrDefault(rawValue(key), defaultValue);
    }

    @Override
    public synchronized Double optDouble(String key, Double defaultValue) {
        return Converters.toDoubleOrDefault(rawValue(key), defaultValue);
    }

    @Override
    public synchronized Boolean optBoolean(String key, Boolean defaultValue) {
        return Converters.toBooleanOrDefault(rawValue(key), defaultValue);
    }

    @Override
    public synchronized JsonArrayView optArray(String key, JsonArrayView defaultValue) {
        return Converters.toJsonArrayOrDefault(rawValue(key), defaultValue);
    }

    //endregion

    //region Get

    @Override
    public synchronized JsonMap getMap(String key, boolean createMissing) {
        // The raw value and createMissing go straight to Converters, which decides what an absent
        // or non-object entry becomes.
        return Converters.toJsonObjectOrCreate(rawValue(key), createMissing);
    }

    @Override
    public synchronized JsonArrayView getArray(String key, boolean createMissing) {
        return Converters.toJsonArrayOrCreate(rawValue(key), createMissing);
    }

    @Override
    public synchronized JsonValue getValue(String key, boolean createMissing) {
        Object value = rawValue(key);
        // An absent key gives null only when createMissing is false; otherwise null is still
        // passed to ObjectValue.wrap below.
        if (value == null && !createMissing) {
            return null;
        }
        return ObjectValue.wrap(value);
    }

    /**
     * Returns null for an absent key; present values pass through Converters.wrapJson before
     * callers see them.
     */
    public final Object rawValue(String key) {
        // An explicit JSON null is held as JSONObject.NULL, which is not Java null, so it goes
        // through wrapJson like any other value.
        Object raw = json.opt(key);
        return raw == null ? null : Converters.wrapJson(raw);
    }

    //endregion

    @Override
    public synchronized JsonMap copy() {
        // Round-trips through text, so the copy shares no nested JSONObject or JSONArray with this
        // map. If parsing fails, parse returns an empty map, not null.
        return JsonMapImpl.parse(json.toString());
    }

    // Collects the entries of the other map whose values differ from this map's. Not synchronized
    // itself: this map is locked per key (valueEquals), never while the other's lock is taken.
    @Override
    public JsonMap difference(JsonMap other) {
        // Example: this {a:1,b:2} and other {a:1,b:3,c:4} give {b:3,c:4}. Keys found only in this
        // map are never reported.
        JsonMapImpl result = new JsonMapImpl(new JSONObject());
        JsonMapImpl otherMap = new JsonMapImpl(other.getJsonObject());
        Iterator<String> iterator = otherMap.json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object otherValue = otherMap.rawValue(key);
            if (otherValue == null) {
                continue;
            }
            if (!valueEquals(key, otherValue)) {
                result.putRaw(key, otherValue);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean hasKey(String key) {
        return json.has(key);
    }

    @Override
    public synchronized boolean valueEquals(String key, Object value) {
        Object current = rawValue(key);
        if (value instanceof JsonValue) {
            // Wraps the current value too when the caller passes a JsonValue, so
            // Converters.valuesEqual compares a wrapper with a wrapper.
            current = ObjectValue.wrap(current);
        }
        return Converters.valuesEqual(value, current);
    }

    @Override
    public synchronized boolean remove(String key) {
        // JSONObject.remove returns the previous value, so the result is true only when the key
        // was present.
        return json.remove(key) != null;
    }

    @Override
    public synchronized int length() {
        return json.length();
    }

    @Override
    public synchronized List<String> keyList() {
        List<String> result = new ArrayList<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        // Empties the same backing object in place rather than replacing it, so everyone who holds
        // the JSONObject sees it cleared.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }

    @Override
    public synchronized String toPrettyString() {
        try {
            // Indents two spaces per nesting level; any rendering exception gives "{}".
            return json.toString(2);
        }
        catch (Exception ex) {
            return "{}";
        }
    }

    @Override
    public synchronized JSONObject getJsonObject() {
        // Returns the live backing object, so edits made through it bypass this map's lock.
        return json;
    }

    @Override
    public synchronized JsonValue asValue() {
        return ObjectValue.ofObject(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another JsonMapImpl can be equal, never some other JsonMap implementation, even one
        // with the same content.
        if (obj == null || obj.getClass() != JsonMapImpl.class) {
            return false;
        }
        JsonMapImpl other = (JsonMapImpl) obj;
        // This map is walked through a shallow copy taken under its own lock alone, so no thread
        // holds one map's lock while it waits for the other's.
        JsonMapImpl self = new JsonMapImpl(new JSONObject());
        synchronized (this) {
            for (String key : keyList()) {
                // Copies raw opt values; putRaw unwraps them again, so self holds the same entries
                // as this map.
                self.putRaw(key, json.opt(key));
            }
        }
        // Differing sizes settle the result early. Equal sizes plus every key of self matching in
        // other means both maps hold exactly the same keys.
        if (self.length() != other.length()) {
            return false;
        }
        if (self.length() == 0) {
            return true;
        }
        Iterator<String> iterator = self.json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = self.rawValue(key);
            // Example: {a:1} against {b:1} passes the size check, but other has no value under
            // "a", so valueEquals fails and the maps are unequal.
            if (value == null || !other.valueEquals(key, value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sum of the keys' hash codes: equal maps hold the same keys, in whatever order.
     */
    @Override
    public synchronized int hashCode() {
        int hash = 0;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            // Example: a map whose only key is "a" hashes to 97 whatever its value, so maps that
            // share keys but differ in values collide.
            hash += keys.next().hashCode();
        }
        return hash;
    }

    @Override
    public synchronized String toString() {
        String raw = json.toString();
        // Guards against a null result from toString and returns "{}" instead.
        return raw == null ? "{}" : raw;
    }
}
