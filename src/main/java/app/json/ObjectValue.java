package app.json;

import app.util.Converters;

import org.json.JSONObject;

public final class ObjectValue implements JsonValue {

    /// MEMBERS ///

    public static final Object NULL = JSONObject.NULL;
    /**
     * Sentinel stored for values of an unsupported type so that the wrapped value is never null.
     */
    public static final Object INVALID = new Object();

    /**
     * The underlying value
     */
    public final Object value;

    /// CONSTRUCTION AND LIFECYCLE ///

    public ObjectValue(Object value)
    {
        if (value == null)
        {
            // Null is refused; wrap stores NULL for null input instead.
            throw new IllegalArgumentException("Argument cannot be null");
        }

        this.value = value;
    }

    /**
     * Creates a new JSON value based on the given boolean value
     *
     * @param value boolean value of the JSON value to create
     * @return A new JSON value based on the given boolean value
     */
    public static JsonValue ofBoolean(boolean value)
    {
        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value based on the given string value
     *
     * @param value String value of the JSON value to create
     * @return A new JSON value based on the given string value
     */
    public static JsonValue ofString(String value)
    {
        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value based on the given double value
     *
     * @param value double value of the JSON value to create
     * @return A new JSON value based on the given double value
     */
    public static JsonValue ofDouble(double value)
    {
        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value based on the given integer value
     *
     * @param value Integer value of the JSON value to create
     * @return A new JSON value based on the given integer value
     */
    public static JsonValue ofInt(int value)
    {
        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value based on the given array
     *
     * @param value JSON array of the JSON value to create
     * @return A new JSON value based on the given array
     */
    public static JsonValue ofArray(JsonArrayView value)
    {
        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value based on the given object
     *
     * @param value JSON object of the JSON value to create
     * @return A new JSON value based on the given object
     */
    public static JsonValue ofObject(JsonMap value)
    {
        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value based on the given long value
     *
     * @param value Long value of the JSON value to create
     * @return A new JSON value based on the given long value
     */
    public static JsonValue ofLong(long value)
    {
        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value representing a {@code null}
     *
     * @return A new JSON value representing a {@code null}
     */
    public static JsonValue ofNull()
    {
        return new ObjectValue(NULL);
    }

    /**
     * Creates a new JSON value based on the given object
     *
     * @param value Object value of the JSON value to create
     * @return A new JSON value based on the given object
     */
    public static JsonValue wrap(Object value)
    {
        JsonType type = JsonType.getType(value);

        // Explicit and Java nulls both become NULL, so isNull is true for either.
        if (value == null
            || type == JsonType.Null)
        {
            value = NULL;
        }
        else if (type == JsonType.Invalid)
        {
            value = INVALID;
        }

        return new ObjectValue(value);
    }

    /**
     * Creates a new JSON value deserialized from the given JSON string
     *
     * @param value JSON string representing a JSON value to deserialize
     * @return A new JSON value deserialized from the given JSON string
     */
    public static JsonValue parse(String value)
    {
        // First try to parse a JSON object, then a JSON array, then revert back to a string
        JsonMap parsedJson = JsonMapImpl.parseOr(value, false);

        // Parsing is tried as an object, then as an array, and any other text is kept as a string,
        // e.g. "abc" becomes a string value.
        if (parsedJson != null)
        {
            return ofObject(parsedJson);
        }

        JsonArrayView parsedArray = JsonArrayWrapper.parse(value, false);

        if (parsedArray != null)
        {
            return ofArray(parsedArray);
        }

        return ofString(value);
    }

    /// PUBLIC METHODS ///

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
        return getType() != JsonType.Invalid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JsonMap optObject()
    {
        // If a property is cast as an object, allow null or invalid to cast to empty objects for writing
        return Converters.toJsonObjectOrCreate(value, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue()
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JsonArrayView optArray()
    {
        // If a property is cast as an array, allow null or invalid to cast to empty objects for writing
        return Converters.toJsonArrayOrCreate(value, true);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null
            || ObjectValue.class != obj.getClass())
        {
            return false;
        }

        ObjectValue other = (ObjectValue) obj;

        JsonType myType = getType();
        JsonType otherType = other.getType();

        if (myType != otherType)
        {
            return false;
        }

        // All invalid values are equal to each other, as are all null values, whatever they wrap.
        if ((myType == JsonType.Invalid) || (myType == JsonType.Null))
        {
            return true;
        }

        return Converters.valuesEqual(value, other.value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String optString()
    {
        return Converters.toStringOrDefault(value, "");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNull()
    {
        return getType() == JsonType.Null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JsonType getType()
    {
        return JsonType.getType(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        JsonType type = getType();

        // The type name is mixed in so that values with the same text but different types usually
        // hash differently.
        return (
            ((type == JsonType.Invalid) ? "invalid" : value.toString())
            + type.toString()).hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return (getType() == JsonType.Invalid) ? "invalid" : value.toString();
    }
}
