package app.util;

import android.net.Uri;
import android.os.Bundle;

import app.json.JsonArrayView;
import app.json.JsonArrayWrapper;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.json.JsonValue;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Type coercion and normalization helpers.
 *
 * <p>Unsupported inputs return null rather than throwing.</p>
 */
public final class Converters {

    /**
     * Unwraps json wrappers to raw json types.
     *
     * @param value Value to unwrap.
     * @return Unwrapped json object/array, or original value.
     */
    public static Object unwrap(Object value) {
        if (value instanceof JsonMap) {
            return ((JsonMap) value).getJsonObject();
        }
        if (value instanceof JsonArrayView) {
            return ((JsonArrayView) value).getArray();
        }
        return value;
    }

    /**
     * Wraps raw json types into json wrappers.
     *
     * @param value Raw json value.
     * @return Wrapped value or original value.
     */
    public static Object wrapJson(Object value) {
        if (value instanceof JSONObject) {
            return JsonMapImpl.wrap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return JsonArrayWrapper.wrap((JSONArray) value);
        }
        return value;
    }

    /**
     * Converts a Bundle into a plain map.
     *
     * <p>Nested Bundles are converted to maps as well.</p>
     *
     * @param bundle Bundle to convert.
     * @return Map representation.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        final Map<String, Object> out = new HashMap<>();
        // A null bundle throws a NullPointerException here.
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof Bundle) {
                // Recursion turns nested Bundles into nested maps; other nested containers are
                // kept as they are.
                out.put(key, bundleToMap((Bundle) value));
            } else {
                out.put(key, value);
            }
        }
        return out;
    }

    /**
     * Converts a list of boxed doubles to a primitive double array.
     *
     * @param list List of doubles. Null entries are treated as 0.0.
     * @return Primitive double array.
     */
    public static double[] toDoubleArray(List<Double> list) {
        // A null list throws; null entries become 0.0.
        final double[] out = new double[list.size()];
        for (int i = 0; i < out.length; i++) {
            final Double d = list.get(i);
            out[i] = (d == null) ? 0.0 : d;
        }
        return out;
    }

    /**
     * Returns the first non-null value.
     *
     * @param v1 First value.
     * @param v2 Second value.
     * @param vs Additional values (optional).
     * @return First non-null, or null.
     */
    public static String firstNonNull(String v1, String v2, String... vs) {
        if (v1 != null) return v1;
        if (v2 != null) return v2;
        // A null varargs array, as from an explicit null, yields null instead of throwing.
        if (vs == null) return null;
        for (String v : vs) {
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Compares values for equality with tolerance for floating types.
     *
     * <p>For non-number types, defers to Java equals.</p>
     *
     * @param v1 First value.
     * @param v2 Second value.
     * @return True if equal within tolerance.
     */
    public static boolean valuesEqual(Object v1, Object v2) {
        // Two nulls are never equal here, since null fails every instanceof check below and ends
        // at false.
        if (v1 != null && v1 == v2) {
            return true;
        }

        if (v1 instanceof String && v2 instanceof String) {
            return v1.equals(v2);
        }
        if (v1 instanceof Boolean && v2 instanceof Boolean) {
            return v1.equals(v2);
        }
        if (v1 instanceof Integer && v2 instanceof Integer) {
            return v1.equals(v2);
        }
        if (v1 instanceof Long && v2 instanceof Long) {
            return v1.equals(v2);
        }

        if (v1 instanceof Float && v2 instanceof Float) {
            // Floats use a 1e-4 tolerance and doubles 1e-6. Example: 1.00001 and 1.00002 as Double
            // are equal.
            return Math.abs(((Float) v1) - ((Float) v2)) < 1e-4;
        }
        if (v1 instanceof Double && v2 instanceof Double) {
            return Math.abs(((Double) v1) - ((Double) v2)) < 1e-6;
        }

        if (v1 instanceof JsonMap && v2 instanceof JsonMap) {
            return v1.equals(v2);
        }
        if (v1 instanceof JsonArrayView && v2 instanceof JsonArrayView) {
            return v1.equals(v2);
        }
        if (v1 instanceof JsonValue && v2 instanceof JsonValue) {
            return v1.equals(v2);
        }

        // Mixed number types compare as doubles with a 1e-4 tolerance. Example: Integer 1 and
        // Double 1.00005 are equal.
        if (v1 instanceof Number && v2 instanceof Number) {
            // NaN is never equal to anything here, itself included, because the difference is NaN.
            return Math.abs(((Number) v1).doubleValue() - ((Number) v2).doubleValue()) < 1e-4;
        }

        // Other types, even with equal values, and mixed non-number types compare unequal.
        return false;
    }

    /**
     * Checks whether a URI is non-null and not {@link Uri#EMPTY}.
     *
     * @param uri URI to test.
     * @return True if uri is set and not Uri.EMPTY.
     */
    public static boolean isNotEmpty(Uri uri) {
        return (uri != null) && !Uri.EMPTY.equals(uri);
    }

    /**
     * Converts a value to Boolean.
     *
     * <p>Supports Boolean, String ("true"/"1" and "false"/"0" ignoring case),
     * and Number (1/0). Otherwise returns null.</p>
     *
     * @param value Input value.
     * @return Boolean or null.
     */
    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        if (value instanceof String) {
            final String str = (String) value;
            // Only exact text matches count after ignoring case; "yes", " true" and "2" give null.
            final boolean isTrue = Boolean.toString(true).equalsIgnoreCase(str)
                    || Integer.toString(1).equalsIgnoreCase(str);
            if (isTrue) {
                return true;
            }
            final boolean isFalse = Boolean.toString(false).equalsIgnoreCase(str)
                    || Integer.toString(0).equalsIgnoreCase(str);
            if (isFalse) {
                return false;
            }
        }

        if (value instanceof Number) {
            final Number number = (Number) value;
            // Compared after intValue(), so 1.7 truncates to 1 and gives true, and 0.5 gives
            // false.
            if (1 == number.intValue()) {
                return true;
            }
            if (number.intValue() == 0) {
                return false;
            }
        }

        return null;
    }

    /**
     * Converts to Boolean, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return Boolean.
     */
    public static Boolean toBooleanOrDefault(Object value, Boolean defaultValue) {
        final Boolean res = toBoolean(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Converts a value to Double.
     *
     * <p>Supports Double, Number, and String (parsed).</p>
     *
     * @param value Input value.
     * @return Double or null.
     */
    public static Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Number) {
            // Would accept Number floats and doubles as well
            return (((Number) value).doubleValue());
        } else if (value instanceof String) {
            try {
                // Double.parseDouble accepts "NaN", "Infinity" and surrounding whitespace.
                return Double.parseDouble((String) value);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Converts to Double, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return Double.
     */
    public static Double toDoubleOrDefault(Object value, Double defaultValue) {
        final Double res = toDouble(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Converts a value to Float.
     *
     * <p>Supports Float, Number, and String (parsed).</p>
     *
     * @param value Input value.
     * @return Float or null.
     */
    public static Float toFloat(Object value) {
        if (value instanceof Float) {
            return (Float) value;
        } else if (value instanceof Number) {
            return (((Number) value).floatValue());
        } else if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Converts to Float, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return Float.
     */
    public static Float toFloatOrDefault(Object value, Float defaultValue) {
        final Float res = toFloat(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Converts a value to Integer.
     *
     * <p>Supports Number and String (parsed base-10). Rejects hex-like string.</p>
     *
     * @param value Input value.
     * @return Integer or null.
     */
    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            // intValue() truncates and wraps; a Long of 2^32+1 becomes 1, and 3.9 becomes 3.
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                // Integer.parseInt accepts only an optional sign and decimal digits, so "0x10" and
                // " 5" give null.
                return Integer.parseInt((String) value);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Converts to Integer, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return Integer.
     */
    public static Integer toIntegerOrDefault(Object value, Integer defaultValue) {
        final Integer res = toInteger(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Converts a value to a {@link JsonArrayView}.
     *
     * <p>Supports JsonArrayView, JSONArray, Collection, String (parsed as a json array),
     * and real arrays.</p>
     *
     * @param value Input value.
     * @return JsonArrayView or null.
     */
    public static JsonArrayView toJsonArray(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof JsonArrayView) {
            return (JsonArrayView) value;
        }

        if (value instanceof JSONArray) {
            return JsonArrayWrapper.wrap((JSONArray) value);
        }

        try {
            if (value instanceof Collection) {
                // Collection, String and array branches share one try; a parse failure or bad
                // element gives null.
                return JsonArrayWrapper.wrap(new JSONArray((Collection<?>) value));
            }

            if (value instanceof String) {
                return JsonArrayWrapper.wrap(new JSONArray((String) value));
            } else if (value.getClass().isArray()) {
                final JSONArray arr = new JSONArray();
                final int len = Array.getLength(value);
                for (int i = 0; i < len; i++) {
                    // JSONArray.put(Object) rejects a non-finite double, so such an array yields
                    // null.
                    arr.put(Array.get(value, i));
                }
                return JsonArrayWrapper.wrap(arr);
            }
        } catch (Throwable ignored) {

        }
        return null;
    }

    /**
     * Converts to JsonArrayView, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return JsonArrayView.
     */
    public static JsonArrayView toJsonArrayOrDefault(Object value, JsonArrayView defaultValue) {
        final JsonArrayView res = toJsonArray(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Converts to a JsonArrayView, optionally creating an empty array when conversion fails.
     *
     * @param value  Input value.
     * @param create True to return an empty array when conversion returns null.
     * @return JsonArrayView or null.
     */
    public static JsonArrayView toJsonArrayOrCreate(Object value, boolean create) {
        final JsonArrayView res = toJsonArray(value);
        // Null is returned only when conversion fails and create is false.
        return res == null && create ? JsonArrayWrapper.empty() : res;
    }

    /**
     * Converts a value to a {@link JsonMap}.
     *
     * <p>Supports JsonMap, JSONObject, String (parsed as a json object),
     * Map, and Bundle.</p>
     *
     * @param value Input value.
     * @return JsonMap or null.
     */
    public static JsonMap toJsonObject(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof JsonMap) {
            return (JsonMap) value;
        }

        if (value instanceof JSONObject) {
            return JsonMapImpl.wrap((JSONObject) value);
        }

        try {
            if (value instanceof String) {
                return JsonMapImpl.wrap(new JSONObject((String) value));
            } else if (value instanceof Map) {
                return JsonMapImpl.wrap(new JSONObject((Map<?, ?>) value));
            } else if (value instanceof Bundle) {
                // Nested Bundles become maps first, so the JSONObject constructor sees plain maps.
                return JsonMapImpl.wrap(new JSONObject(bundleToMap((Bundle) value)));
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Converts to a JsonMap, optionally creating an empty object when conversion fails.
     *
     * @param value  Input value.
     * @param create True to return an empty object when conversion returns null.
     * @return JsonMap or null.
     */
    public static JsonMap toJsonObjectOrCreate(Object value, boolean create) {
        final JsonMap res = toJsonObject(value);
        return res == null && create ? JsonMapImpl.newEmpty() : res;
    }


    /**
     * Converts a value to Long.
     *
     * <p>Supports Number and String (parsed base-10). Rejects hex-like string.</p>
     *
     * @param value Input value.
     * @return Long or null.
     */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            // longValue() truncates fractions; a String must be plain base-10 digits with an
            // optional sign.
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Converts to Long, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return Long.
     */
    public static Long toLongOrDefault(Object value, Long defaultValue) {
        final Long res = toLong(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Converts a value to a String.
     *
     * <p>Supports String. JsonMap and JsonArrayView are converted via toString().</p>
     *
     * @param value Input value.
     * @return String or null.
     */
    public static String toStr(Object value) {
        if (value instanceof String) {
            return (String) value;
        }

        // Other types, numbers included, give null instead of their toString().
        if (value instanceof JsonMap || value instanceof JsonArrayView) {
            return value.toString();
        }

        return null;
    }

    /**
     * Converts to String, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return String.
     */
    public static String toStringOrDefault(Object value, String defaultValue) {
        final String res = toStr(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Converts a value to Uri.
     *
     * <p>Supports String (parsed).</p>
     *
     * @param value Input value.
     * @return Uri or null.
     */
    public static Uri toUri(Object value) {

        if (value instanceof String) {
            try {
                // Uri.parse builds a Uri from any string without checking it, so most strings
                // succeed.
                return Uri.parse((String) value);
            } catch (Exception ignored) {

            }
        }
        return null;
    }

    /**
     * Converts to Uri, or returns defaultValue.
     *
     * @param value        Input value.
     * @param defaultValue Default if conversion fails.
     * @return Uri.
     */
    public static Uri toUriOrDefault(Object value, Uri defaultValue) {
        final Uri res = toUri(value);
        return res != null ? res : defaultValue;
    }

    /**
     * Returns a copy of the list under a lock.
     *
     * <p>Callers should still iterate the returned copy outside the lock.</p>
     *
     * @param src Source list.
     * @param <T> Element type.
     * @return New list containing a snapshot of src.
     */
    public static <T> List<T> copyList(List<T> src) {
        // Locks on the list itself, which matches the monitor used by
        // Collections.synchronizedList.
        synchronized (src) {
            return new ArrayList<>(src);
        }
    }

    public static String stringOrDefault(String value, String defaultStr) {
        // Whitespace-only strings count as blank and are replaced by the default.
        return Strings.isBlank(value) ? defaultStr : value;
    }
}
