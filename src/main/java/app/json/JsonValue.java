package app.json;

/**
 * Represents a mutable, dynamic value that can be added to a {@link JsonMap} or a {@link JsonArrayView}
 */
public interface JsonValue {

    /**
     * Indicates whether the JSON value can be serialized into a JSON object
     *
     * @return {@code true} unless the JSON value is an invalid object
     */
    boolean isValid();

    /**
     * Returns the value of the {@link JsonValue} as a JSON object or {@code null} if the value does not represent
     * a JSON object
     *
     * @return The value of the {@link JsonValue} as a JSON object or {@code null}
     */
    JsonMap optObject();

    /**
     * Returns the value of the {@link JsonValue} as a general object
     *
     * @return The value of the {@link JsonValue} as a general object
     */
    Object getValue();

    /**
     * Returns the value of the {@link JsonValue} as a JSON array or {@code null} if the value does not represent
     * a JSON array
     *
     * @return The value of the {@link JsonValue} as a JSON object or {@code null}
     */
    JsonArrayView optArray();

    /**
     * Returns the value of the {@link JsonValue} as a string or the default value given if the value does not represent
     * a valid string
     *
     * @return The value of the {@link JsonValue} as a string or the default value
     */
    String optString();

    /**
     * Indicates whether the JSON value is an explicit {@code null}
     *
     * @return {@code true} if the JSON value is an explicit {@code null}
     */
    boolean isNull();

    /**
     * Returns the type of the underlying value of the {@link JsonValue}
     *
     * @return The type of the underlying value of the {@link JsonValue}
     */
    JsonType getType();

    /**
     * Returns the string representation of the underlying value
     *
     * @return The string representation of the underlying value
     */
    @Override
    String toString();

    /**
     * Same as {@link #optObject()}.
     */
    default JsonMap asJsonMap() {
        return optObject();
    }
}
