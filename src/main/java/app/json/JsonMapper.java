/*
 * Converts objects to and from JsonMap by reflection over the fields their class declares. toJson
 * and populate visit every declared field. Each field must be marked Ignored (skipped) or
 * Persisted, or be synthetic; any other field throws. A persisted field goes through
 * serializeField or deserializeField, which dispatch on JsonType.getType of the declared type.
 * Arrays pass element by element through toJsonArray and toArray, enums map through their Name
 * annotation, Uri goes through its string form, and any other class recurses into serialize or
 * populate. fromJson, serialize and trySerialize are the entry points that wrap or swallow the
 * failures.
 */
package app.json;

import android.net.Uri;

import app.annotation.Ignored;
import app.annotation.Name;
import app.annotation.Persisted;
import app.util.Converters;
import app.util.Reflection;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class JsonMapper {

    /**
     * Returns a new array view holding every element of array, serialized according to clazz.
     */
    public static JsonArrayView toJsonArray(Object[] array, Class<?> clazz) throws JsonException {
        try {
            final JsonArrayView json = JsonArrayWrapper.empty();
            for (Object obj : array) {
                // The kind comes from clazz, the declared component type, not from each element.
                // An element of another type fails its cast, and every failure inside the loop
                // leaves as the single "Failed to parse array" exception.
                switch (JsonType.getType(clazz)) {
                    case String:
                        json.addString((String) obj, true);
                        break;
                    case Boolean:
                        json.addBoolean((Boolean) obj, true);
                        break;
                    case Int:
                        json.addInt((Integer) obj, true);
                        break;
                    case Long:
                        json.addLong((Long) obj, true);
                        break;
                    case Float:
                        json.addFloat((Float) obj, true);
                        break;
                    case Double:
                        json.addDouble((Double) obj, true);
                        break;
                    case JsonObject:
                        json.addObject((JsonMap) obj, true);
                        break;
                    case JsonArray:
                        json.addArray((JsonArrayView) obj, true);
                        break;
                    case Invalid:
                        // The component type is itself an array, such as the elements of a
                        // two-dimensional array, and nested arrays are rejected.
                        if (clazz.isArray()) {
                            throw new JsonException("Array of array not permitted.");
                        }
                        if (clazz.isEnum()) {
                            json.addString(enumName(obj), true);
                        }
                        else if (clazz.equals(Uri.class)) {
                            json.addString(obj.toString(), true);
                        }
                        else {
                            // Plain objects recurse through serialize, which walks the element's
                            // runtime class, not clazz.
                            json.addObject(serialize(obj), true);
                        }
                        break;
                }
            }
            return json;
        }
        catch (Throwable ex) {
            throw new JsonException("Failed to parse array");
        }
    }

    /**
     * Scans the constants in declaration order and returns the first one whose Name annotation
     * value equals name. Example: A marked "a" and B marked "b" give B for "b" and null for "c".
     * Every constant it reaches must carry the annotation, or the method throws before reaching a
     * later match. Callers check that name is not null before calling.
     */
    public static Object parseEnum(Class<?> clazz, String name) throws JsonException {
        if (!clazz.isEnum()) {
            throw new JsonException("Invalid enum class type");
        }
        Object[] constants = clazz.getEnumConstants();
        if (constants == null) {
            throw new JsonException("Invalid enum constants");
        }
        try {
            for (Object constant : constants) {
                Field field = clazz.getDeclaredField(((Enum<?>) constant).name());
                Name fieldAnnotation = field.getAnnotation(Name.class);
                if (fieldAnnotation == null) {
                    throw new JsonException("Missing JsonEnumSerializedName annotation");
                }
                if (name.equals(fieldAnnotation.value())) {
                    return constant;
                }
            }
            return null;
        }
        catch (NoSuchFieldException ex) {
            throw new JsonException("Invalid enum declaration");
        }
    }

    /**
     * The reverse of parseEnum: reads the Name annotation on the public field that holds the
     * constant and returns its value.
     */
    public static String enumName(Object obj) throws JsonException {
        try {
            if (!(obj instanceof Enum)) {
                throw new JsonException("Failed to parse enum. Object not an enum");
            }
            Enum<?> enumObject = (Enum<?>) obj;
            Field field = enumObject.getClass().getField(enumObject.name());
            Name fieldAnnotation = field.getAnnotation(Name.class);
            if (fieldAnnotation == null) {
                throw new JsonException("Failed to parse enum. Missing JsonEnumSerializedName annotation");
            }
            return fieldAnnotation.value();
        }
        catch (NoSuchFieldException ex) {
            throw new JsonException("Failed to parse enum. Invalid enum field");
        }
    }

    /**
     * Fills object from map field by field. getDeclaredFields covers only the runtime class
     * itself, so fields inherited from superclasses are neither read nor required to carry
     * annotations.
     */
    public static <T> void populate(JsonMap map, T object) throws JsonException {
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            boolean ignored = field.isAnnotationPresent(Ignored.class);
            if (!ignored) {
                boolean persisted = field.isAnnotationPresent(Persisted.class);
                if (!persisted) {
                    // A synthetic field carries no annotation that could mark it, so it is skipped
                    // rather than rejected.
                    if (field.isSynthetic()) {
                        continue;
                    }
                    throw new JsonException("Field is missing annotation");
                }
                Persisted annotation = field.getAnnotation(Persisted.class);
                if (annotation == null) {
                    throw new JsonException("Failed to retrieve annotation");
                }
                // A void.class interfaceImplType marks "no override" and becomes null, so the
                // field's declared type is used.
                deserializeField(
                    map, object, field, annotation.key(),
                    annotation.allowNull(),
                    annotation.interfaceImplType() != void.class ? annotation.interfaceImplType() : null
                );
            }
        }
    }

    /**
     * Writes the field's value into the map; the field's accessible flag is
     * restored afterwards even on failure.
     */
    public static <T> void serializeField(JsonMap jsonCollection, T object, Field field, String key, boolean allowNull) throws JsonException {
        boolean isAccessible = field.isAccessible();
        if (!isAccessible) {
            field.setAccessible(true);
        }
        try {
            // A parameterized field such as List<String> has a generic type that differs from its
            // raw class, so it is rejected here; a raw List field passes this check.
            if (field.getType() != field.getGenericType()) {
                throw new JsonException("Lists Not Supported");
            }
            serializeFieldValue(jsonCollection, object, field, key, allowNull);
        }
        finally {
            if (!isAccessible) {
                field.setAccessible(false);
            }
        }
    }

    /**
     * Mirror of serializeField: same accessibility restore and generic-type check, with the field
     * written instead of read.
     */
    public static <T> void deserializeField(
        JsonMap map, T object,
        Field field, String key,
        boolean allowNull, Class<?> classImpl
    ) throws JsonException {
        boolean isAccessible = field.isAccessible();
        if (!isAccessible) {
            field.setAccessible(true);
        }
        try {
            if (field.getType() != field.getGenericType()) {
                throw new JsonException("Lists Not Supported");
            }
            deserializeFieldValue(map, object, field, key, allowNull, classImpl);
        }
        finally {
            if (!isAccessible) {
                field.setAccessible(false);
            }
        }
    }

    /**
     * Each element is read with a null default. Elements that read back as null are dropped, so a
     * three-element JSON array with one such element gives two objects and later indexes shift.
     * The result is a plain Object[], and deserializeFieldValue copies it into a typed array.
     */
    public static Object[] toArray(Class<?> clazz, JsonArrayView json) throws JsonException {
        List<Object> array = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            try {
                Object object = null;
                switch (JsonType.getType(clazz)) {
                    case String:
                        object = json.optString(i, null);
                        break;
                    case Boolean:
                        object = json.optBoolean(i, null);
                        break;
                    case Int:
                        object = json.optInteger(i, null);
                        break;
                    case Long:
                        object = json.optLong(i, null);
                        break;
                    case Float:
                        object = json.optFloat(i, null);
                        break;
                    case Double:
                        object = json.optDouble(i, null);
                        break;
                    case JsonObject:
                        object = json.optObject(i, false);
                        break;
                    case JsonArray:
                        object = json.optArray(i, false);
                        break;
                    case Invalid:
                        if (clazz.isArray()) {
                            throw new JsonException("Array of array not permitted.");
                        }
                        if (clazz.isEnum()) {
                            String name = json.optString(i, null);
                            // The break leaves the switch with object still null, so the element
                            // is dropped.
                            if (name == null) break;
                            object = parseEnum(clazz, name);
                        }
                        else if (clazz.equals(Uri.class)) {
                            object = Converters.toUri(json.optString(i, null));
                        }
                        else {
                            JsonMap map = json.optObject(i, false);
                            if (map == null) break;
                            // Nested element classes must be instantiable by
                            // Reflection.newInstance and must follow the same field-annotation
                            // rules as the top-level class.
                            object = Reflection.newInstance(clazz);
                            populate(map, object);
                        }
                        break;
                }
                if (object != null) {
                    array.add(object);
                }
            }
            catch (InstantiationException ex) {
                // Only instantiation failures are wrapped here; a JsonException from parseEnum or
                // populate propagates unchanged.
                throw new JsonException(ex);
            }
        }
        return array.toArray();
    }

    /**
     * Builds a fresh map using the same field rules as populate. The first field that fails aborts
     * the whole conversion.
     */
    public static <T> JsonMap toJson(T object) throws JsonException {
        JsonMap map = JsonMapImpl.newEmpty();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            boolean ignored = field.isAnnotationPresent(Ignored.class);
            if (!ignored) {
                boolean persisted = field.isAnnotationPresent(Persisted.class);
                if (!persisted) {
                    if (field.isSynthetic()) {
                        continue;
                    }
                    throw new JsonException("Field is missing annotation");
                }
                Persisted annotation = field.getAnnotation(Persisted.class);
                if (annotation == null) {
                    throw new JsonException("Failed to retrieve annotation");
                }
                serializeField(map, object, field, annotation.key(), annotation.allowNull());
            }
        }
        return map;
    }

    public static <T> void serializeFieldValue(JsonMap jsonCollection, T object, Field field, String key, boolean allowNull) throws JsonException {
        try {
            Object fieldObject = field.get(object);
            // With allowNull set, a null field leaves the key absent rather than writing a JSON
            // null.
            if (fieldObject == null && !allowNull) {
                throw new JsonException("Null value when not allowed");
            }
            else if (fieldObject == null) {
                return;
            }
            Class<?> clazz = field.getType();
            // Dispatches on the field's declared type, so a subclass value stored in a String or
            // JsonMap field is written as that declared kind.
            switch (JsonType.getType(clazz)) {
                case String:
                    jsonCollection.putString(key, (String) fieldObject);
                    break;
                case Boolean:
                    jsonCollection.putBoolean(key, (Boolean) fieldObject);
                    break;
                case Int:
                    jsonCollection.putInt(key, (Integer) fieldObject);
                    break;
                case Long:
                    jsonCollection.putLong(key, (Long) fieldObject);
                    break;
                case Float:
                    jsonCollection.putFloat(key, (Float) fieldObject);
                    break;
                case Double:
                    jsonCollection.putDouble(key, (Double) fieldObject);
                    break;
                case JsonObject:
                    jsonCollection.putMap(key, (JsonMap) fieldObject);
                    break;
                case JsonArray:
                    jsonCollection.putArray(key, (JsonArrayView) fieldObject);
                    break;
                case Invalid:
                    if (clazz.isArray()) {
                        if (clazz.getComponentType() == null) {
                            return;
                        }
                        // A primitive array such as int[] cannot be cast to Object[]; the
                        // ClassCastException is caught below and wrapped as a JsonException.
                        jsonCollection.putArray(key, toJsonArray((Object[]) fieldObject, clazz.getComponentType()));
                    }
                    else if (clazz.isEnum()) {
                        jsonCollection.putString(key, enumName(fieldObject));
                    }
                    else if (clazz.equals(Uri.class)) {
                        jsonCollection.putString(key, fieldObject.toString());
                    }
                    else {
                        // Nested objects go through serialize, so a failure deep inside shows up
                        // wrapped in "Failed to serialize object".
                        jsonCollection.putMap(key, serialize(fieldObject));
                    }
                    break;
            }
        }
        catch (IllegalAccessException ex) {
            throw new JsonException(ex);
        }
        catch (ClassCastException ex) {
            throw new JsonException(ex);
        }
    }

    /**
     * Sets the field from the map; classImpl replaces the declared type for
     * nested objects and array elements.
     */
    public static <T> void deserializeFieldValue(
        JsonMap map, T object,
        Field field, String key,
        boolean allowNull, Class<?> classImpl
    ) throws JsonException {
        // Every typed read uses a null default, so an absent key leaves fieldObject null and the
        // allowNull rule below decides what happens.
        try {
            Object fieldObject = null;
            Class<?> clazz = field.getType();
            switch (JsonType.getType(clazz)) {
                case String:
                    fieldObject = map.optString(key, null);
                    break;
                case Boolean:
                    fieldObject = map.optBoolean(key, null);
                    break;
                case Int:
                    fieldObject = map.optInt(key, null);
                    break;
                case Long:
                    fieldObject = map.optLong(key, null);
                    break;
                case Float:
                    fieldObject = map.optFloat(key, null);
                    break;
                case Double:
                    fieldObject = map.optDouble(key, null);
                    break;
                case JsonObject:
                    fieldObject = map.getMap(key, false);
                    break;
                case JsonArray:
                    fieldObject = map.getArray(key, false);
                    break;
                case Invalid:
                    if (clazz.isArray()) {
                        JsonArrayView fieldArray = map.optArray(key, null);
                        if (fieldArray == null) {
                            break;
                        }
                        Class<?> componentType = clazz.getComponentType();
                        if (componentType == null) {
                            break;
                        }
                        if (classImpl != null) {
                            // classImpl overrides the declared component type, for example to
                            // build concrete elements for an array declared over an interface.
                            componentType = classImpl;
                        }
                        fieldObject = toArray(componentType, fieldArray);
                    }
                    else if (clazz.isEnum()) {
                        String name = map.optString(key, null);
                        if (name == null) break;
                        fieldObject = parseEnum(clazz, name);
                    }
                    else if (clazz.equals(Uri.class)) {
                        // Unlike the enum case, a missing key still calls Converters.toUri, with
                        // null.
                        fieldObject = Converters.toUri(map.optString(key, null));
                    }
                    else {
                        JsonMap jsonObject = map.getMap(key, false);
                        if (jsonObject == null) {
                            break;
                        }
                        // The nested object is built from classImpl when given, otherwise from the
                        // declared field type, and is then filled recursively.
                        fieldObject = Reflection.newInstance((Class<?>) (classImpl != null ? classImpl : clazz));
                        populate(jsonObject, fieldObject);
                    }
                    break;
            }
            // With a null result and allowNull false, the field is left untouched and keeps
            // whatever value the constructor gave it; with allowNull true, null is written.
            if (fieldObject != null || allowNull) {
                if (clazz.isArray() && fieldObject instanceof Object[]) {
                    // Copy into an array of the declared element type so the field accepts it
                    Object[] fieldArray = (Object[]) fieldObject;
                    // toArray returns Object[], which a String[] field would not accept. Example:
                    // a JSON array ["x","y"] for a String[] field becomes Object[2] and then a
                    // String[2] copy; classImpl, when set, picks the element type instead.
                    Object newFieldArray = Array.newInstance(classImpl == null ? clazz.getComponentType() : classImpl, fieldArray.length);
                    for (int i = 0; i < fieldArray.length; i++) {
                        Array.set(newFieldArray, i, fieldArray[i]);
                    }
                    field.set(object, newFieldArray);
                }
                else {
                    field.set(object, fieldObject);
                }
            }
        }
        catch (IllegalAccessException ex) {
            throw new JsonException(ex);
        }
        catch (InstantiationException ex) {
            throw new JsonException(ex);
        }
    }

    /**
     * The class must be instantiable by Reflection.newInstance. Both failure kinds are rethrown
     * with the original exception kept as the cause.
     */
    public static <T> T fromJson(JsonMap jsonObject, Class<T> clazz) throws JsonException {
        try {
            T object = Reflection.newInstance(clazz);
            populate(jsonObject, object);
            return object;
        }
        catch (InstantiationException ex) {
            throw new JsonException("Failed to create object", ex);
        }
        catch (JsonException ex) {
            throw new JsonException("Failed to parse object", ex);
        }
    }

    public static <T> JsonMap serialize(T object) throws JsonException {
        try {
            return toJson(object);
        }
        catch (JsonException ex) {
            throw new JsonException("Failed to serialize object", ex);
        }
    }

    /**
     * Returns an empty map on any JsonException, so a caller cannot tell a failure apart from an
     * object with no persisted fields.
     */
    public static <T> JsonMap trySerialize(T object) {
        try {
            return toJson(object);
        } catch (JsonException ex) {
            return JsonMapImpl.newEmpty();
        }
    }
}
