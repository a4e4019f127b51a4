package app.json;

import org.json.JSONObject;

/**
 * The kinds of value a JSON map or array holds; anything else is Invalid.
 */
public enum JsonType {

    String,
    Boolean,
    Int,
    Long,
    Float,
    Double,
    JsonObject,
    JsonArray,
    Null,
    Invalid;

    /**
     * Classifies a value by what it is; Java null and JSONObject.NULL are both Null.
     */
    public static JsonType getType(Object value) {
        // JSONObject.NULL is a single sentinel, so comparing by identity is enough.
        if (value == null || value == JSONObject.NULL) {
            return Null;
        }
        return getType(value.getClass());
    }

    /**
     * Classifies a declared type; primitives count as their boxed types and a class that is none
     * of the JSON kinds is Invalid.
     */
    public static JsonType getType(Class<?> clazz) {
        // Classes are matched exactly. Other numbers such as Short, Byte or BigDecimal, and raw
        // org.json objects and arrays, are Invalid.
        if (clazz == java.lang.String.class) {
            return String;
        }
        if (clazz == java.lang.Boolean.class || clazz == boolean.class) {
            return Boolean;
        }
        if (clazz == Integer.class || clazz == int.class) {
            return Int;
        }
        if (clazz == java.lang.Long.class || clazz == long.class) {
            return Long;
        }
        if (clazz == java.lang.Float.class || clazz == float.class) {
            return Float;
        }
        if (clazz == java.lang.Double.class || clazz == double.class) {
            return Double;
        }
        // The JSON map and array checks accept any implementation of those interfaces.
        if (JsonMap.class.isAssignableFrom(clazz)) {
            return JsonObject;
        }
        if (JsonArrayView.class.isAssignableFrom(clazz)) {
            return JsonArray;
        }
        return Invalid;
    }
}
