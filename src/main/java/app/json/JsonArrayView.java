package app.json;

import org.json.JSONArray;

/**
 * Represents a mutable, dynamic view of an array of JSON values. A JSON array may contain zero or more {@link JsonValue}
 * elements. JSON arrays may contain duplicate values.
 */
public interface JsonArrayView {

    /**
     * Adds a String to the JSON array
     *
     * @param value The value of the String to add
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addString(String value, boolean insertDups);

    /**
     * Returns the Long for the given value in the JSON array
     *
     * @param index Index of the value starting at 0
     * @param defaultValue Default value to return if the value is undefined
     * @return Long representing the given value in the JSON array
     */
    Long optLong(int index, Long defaultValue);

    /**
     * Adds a Long to the JSON array
     *
     * @param value The value of the Long to add
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addLong(long value, boolean insertDups);

    /**
     * Adds an array to this array
     *
     * @param value JSON array to append to this array
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addArray(JsonArrayView value, boolean insertDups);

    /**
     * Returns the Android-compatible JSON array representation of this array
     *
     * @return The Android-compatible JSON array representation of this array
     */
    JSONArray getArray();

    /**
     * Indicates whether the given value exists in this array
     *
     * @param value Value to find
     * @return {@code true} if the value exists in this array
     */
    boolean contains(Object value);

    /**
     * Returns the defined number of elements in the JSON array
     *
     * @return The number of values in the JSON array
     */
    int length();

    /**
     * Returns the JSON compatible string representation of the array
     *
     * @return String representation of the JSON array
     */
    String toJsonString();

    /**
     * Adds a Float to the JSON array
     *
     * @param value The value of the Float to add
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addFloat(float value, boolean insertDups);

    /**
     * Returns the String for the given value in the JSON array
     *
     * @param index Index of the value starting at 0
     * @param defaultValue Default value to return if the value is undefined
     * @return String representing the given value in the JSON array
     */
    String optString(int index, String defaultValue);

    /**
     * Returns the Boolean for the given value in the JSON array
     *
     * @param index Index of the value starting at 0
     * @param defaultValue Default value to return if the value is undefined
     * @return Boolean representing the given value in the JSON array
     */
    Boolean optBoolean(int index, Boolean defaultValue);

    /**
     * Returns the Integer for the given value in the JSON array
     *
     * @param index Index of the value starting at 0
     * @param defaultValue Default value to return if the value is undefined
     * @return Integer representing the given value in the JSON array
     */
    Integer optInteger(int index, Integer defaultValue);

    /**
     * Removes the value at the given index
     *
     * @param index Index of value to remove
     * @return {@code true} if the value was removed
     */
    boolean remove(int index);

    /**
     * Returns the Float for the given value in the JSON array
     *
     * @param index Index of the value starting at 0
     * @param defaultValue Default value to return if the value is undefined
     * @return Float representing the given value in the JSON array
     */
    Float optFloat(int index, Float defaultValue);

    /**
     * Returns the Double for the given value in the JSON array
     *
     * @param index Index of the value starting at 0
     * @param defaultValue Default value to return if the value is undefined
     * @return Double representing the given value in the JSON array
     */
    Double optDouble(int index, Double defaultValue);

    /**
     * Adds a Integer to the JSON array
     *
     * @param value The value of the Integer to add
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addInt(int value, boolean insertDups);

    /**
     * Returns the nested JSON array for the given value at the given index
     *
     * @param index Index of the value starting at 0
     * @param defaultToEmpty {@code true} to return an empty array if the value is
     *                       not an array
     * @return Nested JSON array instance if the value exists and is an array, otherwise a
     * new empty array if {@code defaultToEmpty}, otherwise {@code null}
     */
    JsonArrayView optArray(int index, boolean defaultToEmpty);

    /**
     * Returns the nested object for the given value at the given index
     *
     * @param index Index of the value starting at 0
     * @param defaultToEmpty {@code true} to return an empty object if the value is
     *                       not an object
     * @return Nested object if the value exists and is an object, otherwise a new
     * empty object if {@code defaultToEmpty}, otherwise {@code null}
     */
    JsonMap optObject(int index, boolean defaultToEmpty);

    /**
     * Adds a object to the JSON array
     *
     * @param value Object to add
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addObject(JsonMap value, boolean insertDups);

    /**
     * Adds a Double to the JSON array
     *
     * @param value The value of the Double to add
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addDouble(double value, boolean insertDups);

    /**
     * Adds a Boolean to the JSON array
     *
     * @param value The value of the Boolean to add
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    boolean addBoolean(boolean value, boolean insertDups);
}
