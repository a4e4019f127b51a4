/*
 * Describes a mutable, string-keyed JSON object that is exposed over an org.json JSONObject. Put
 * methods write typed entries and return a boolean for success. Opt methods read a key as one type
 * and fall back to a default the caller supplies. Get methods return nested maps, arrays or
 * values, and createMissing decides what an absent key yields. The remaining methods compare,
 * copy, list and render the content.
 */
package app.json;

import java.util.List;

import org.json.JSONObject;

public interface JsonMap {

    //region Put

    boolean putMap(String key, JsonMap value);

    boolean putArray(String key, JsonArrayView value);

    boolean putString(String key, String value);

    boolean putInt(String key, int value);

    boolean putLong(String key, long value);

    boolean putFloat(String key, float value);

    boolean putDouble(String key, double value);

    boolean putBoolean(String key, boolean value);

    boolean putValue(String key, JsonValue value);

    void putAll(JsonMap map);

    //endregion

    //region Opt

    String optString(String key, String defaultValue);

    Integer optInt(String key, Integer defaultValue);

    Long optLong(String key, Long defaultValue);

    Float optFloat(String key, Float defaultValue);

    Double optDouble(String key, Double defaultValue);

    Boolean optBoolean(String key, Boolean defaultValue);

    JsonArrayView optArray(String key, JsonArrayView defaultValue);

    //endregion

    //region Get

    JsonMap getMap(String key, boolean createMissing);

    JsonArrayView getArray(String key, boolean createMissing);

    JsonValue getValue(String key, boolean createMissing);

    //endregion

    JsonMap copy();

    JsonMap difference(JsonMap other);

    boolean hasKey(String key);

    boolean valueEquals(String key, Object value);

    boolean remove(String key);

    int length();

    List<String> keyList();

    void clear();

    String toPrettyString();

    @Override
    String toString();

    /**
     * JsonMapImpl's putAll and difference read the other map only through this object, so an
     * implementation has to return its live content here.
     */
    JSONObject getJsonObject();

    JsonValue asValue();

    /**
     * Same as {@link #getMap(String, boolean)}.
     */
    default JsonMap optJsonMap(String key, boolean createMissing) {
        return getMap(key, createMissing);
    }
}
