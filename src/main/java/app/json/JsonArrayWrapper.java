package app.json;

import android.os.Build;

import app.util.Converters;

import org.json.JSONArray;

/**
 * Wraps an org.json JSONArray; each public method synchronizes on the wrapper and the array
 * reference may be replaced by remove.
 */
public final class JsonArrayWrapper implements JsonArrayView {

    /// MEMBERS ///

    /**
     * The underlying array
     */
    public JSONArray array;

    /// CONSTRUCTION AND LIFECYCLE ///

    public JsonArrayWrapper(JSONArray array)
    {
        this.array = array;
    }

    /**
     * Creates and returns a new empty array
     *
     * @return A new empty JSON array
     * @see #wrap
     */
    public static JsonArrayView empty()
    {
        return new JsonArrayWrapper(new JSONArray());
    }

    /**
     * Creates a wrapper for the given JSONArray
     *
     * @param array JSONArray instance to wrap
     * @return A wrapper for the given JSONArray instance
     */
    public static JsonArrayView wrap(JSONArray array)
    {
        return new JsonArrayWrapper(array);
    }

    /**
     * Parses the given JSON array from the string
     *
     * @param value {@link String} representation of a JSON array
     * @param emptyOnFailure {@code true} to return an empty array instead of {@code null} when parsing fails
     * @return A new parsed JSON array
     * @see #empty
     */
    public static JsonArrayView parse(String value, boolean emptyOnFailure)
    {
        try
        {
            return new JsonArrayWrapper(new JSONArray(value));
        }
        catch (Exception ex)
        {
            if (emptyOnFailure)
            {
                return new JsonArrayWrapper(new JSONArray());
            }

            // A parse failure returns null unless emptyOnFailure asks for a new empty array.
            return null;
        }
    }

    /// PUBLIC METHODS ///

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addString(String value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Long optLong(int index, Long defaultValue)
    {
        return Converters.toLongOrDefault(valueAt(index), defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addLong(long value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addArray(JsonArrayView value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized JSONArray getArray()
    {
        // Returns the live array, not a copy, so changes by the caller are seen by this wrapper.
        return array;
    }

    /**
     * Returns the underlying value at the given index
     *
     * @param index Index of the value starting at 0
     * @return The value at the given index
     */
    public final Object valueAt(int index)
    {
        Object value = array.opt(index);

        if (value == null)
        {
            return null;
        }

        return Converters.wrapJson(value);
    }

    /**
     * Internally adds the value to the array
     *
     * @param value    Value to add to the array
     * @param insertDups Includes duplicate values if {@code true}
     * @return {@code true} if the value was inserted
     */
    public final boolean addValue(Object value, boolean insertDups)
    {
        // The duplicate check scans the whole array, so adding without duplicates costs time
        // linear in the length.
        if (!insertDups
            && contains(value))
        {
            return false;
        }

        array.put(Converters.unwrap(value));

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean contains(Object value)
    {
        for (int i = 0; i < length(); i++)
        {
            Object other = valueAt(i);

            // Elements are wrapped so a JsonValue is compared against a JsonValue rather than a
            // raw element.
            if (value instanceof JsonValue)
            {
                other = ObjectValue.wrap(other);
            }

            if (Converters.valuesEqual(value, other))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null
            || JsonArrayWrapper.class != obj.getClass())
        {
            return false;
        }

        JsonArrayWrapper other = (JsonArrayWrapper) obj;

        if (length() != other.length())
        {
            return false;
        }

        // Two empty arrays are equal without comparing elements.
        if (length() == 0)
        {
            // There's two empty arrays so they're equal
            return true;
        }

        for (int i = 0; i < length(); i++)
        {
            Object myValue = valueAt(i);

            // A null element makes the arrays unequal even when the other array has null at the
            // same index.
            if (myValue == null)
            {
                return false;
            }

            if (!other.matchesAt(myValue, i))
            {
                return false;
            }
        }

        // All objects match so the arrays are equal
        return true;
    }

    /**
     * Indicates whether the given value equals the value at the given index
     *
     * @param value Value to compare
     * @param index Index of the value starting at 0
     * @return {@code true} if the values are equal
     */
    public synchronized boolean matchesAt(Object value, int index)
    {
        Object otherValue = valueAt(index);

        if (value instanceof JsonValue)
        {
            otherValue = ObjectValue.wrap(otherValue);
        }

        return Converters.valuesEqual(value, otherValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int hashCode()
    {
        // Hashes the compact JSON text so arrays with the same serialization share a hash code.
        return toString().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int length()
    {
        return array.length();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toJsonString()
    {
        try
        {
            // Printed with an indent of 2 spaces per nesting level.
            return array.toString(2);
        }
        catch (Exception ex)
        {
            // Fall back to an empty array
        }

        return "[]";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addFloat(float value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String optString(int index, String defaultValue)
    {
        return Converters.toStringOrDefault(valueAt(index), defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Boolean optBoolean(int index, Boolean defaultValue)
    {
        return Converters.toBooleanOrDefault(valueAt(index), defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Integer optInteger(int index, Integer defaultValue)
    {
        return Converters.toIntegerOrDefault(valueAt(index), defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean remove(int index)
    {
        // Indexes before the start or at or past the end are rejected.
        if (index < 0 || array.length() <= index)
        {
            return false;
        }

        // From API level 19 on, JSONArray.remove is used; older levels copy every other element
        // into a new array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            array.remove(index);
        }
        else
        {
            // JSONArray.remove is unavailable here, so rebuild the array
            JSONArray replacement = new JSONArray();

            // Copy everything except the object at the index
            for (int i = 0; i < array.length(); i++)
            {
                if (i == index)
                {
                    continue;
                }

                replacement.put(array.opt(i));
            }

            // Replace the array reference with our copy
            this.array = replacement;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Float optFloat(int index, Float defaultValue)
    {
        return Converters.toFloatOrDefault(valueAt(index), defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Double optDouble(int index, Double defaultValue)
    {
        return Converters.toDoubleOrDefault(valueAt(index), defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString()
    {
        String s = array.toString();

        return (s == null) ? "[]" : s;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addInt(int value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized JsonArrayView optArray(int index, boolean defaultToEmpty)
    {
        return Converters.toJsonArrayOrCreate(valueAt(index), defaultToEmpty);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized JsonMap optObject(int index, boolean defaultToEmpty)
    {
        return Converters.toJsonObjectOrCreate(valueAt(index), defaultToEmpty);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addObject(JsonMap value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addDouble(double value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean addBoolean(boolean value, boolean insertDups)
    {
        return addValue(value, insertDups);
    }
}
