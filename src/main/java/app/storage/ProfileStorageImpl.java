/*
 * Keeps profile values in one private SharedPreferences file, chosen by name at construction.
 * Reads go straight to the preferences getters. Each write is its own synchronous commit. JSON
 * maps and arrays are stored as their text under a key and parsed again on read. A null string,
 * map or array removes the key instead of storing anything.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch.Dispatcher;
import app.json.JsonArrayView;
import app.json.JsonArrayWrapper;
import app.json.JsonMap;
import app.json.JsonMapImpl;

/**
 * A profile storage over the app's SharedPreferences file of its name. JSON is kept as text.
 */
public final class ProfileStorageImpl
        implements ProfileStorage
{
    @NonNull
    public final SharedPreferences preferences;

    public ProfileStorageImpl(@NonNull final Context context,
                              @NonNull final Dispatcher dispatcher,
                              @NonNull final String name)
    {
        // MODE_PRIVATE limits the file to this app, and every instance built with the same name
        // reads and writes the same file.
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public String getString(@NonNull final String key, @Nullable final String defaultValue)
    {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setString(@NonNull final String key, @Nullable final String value)
    {
        // Removing the key, rather than storing null, makes a later getString return the caller's
        // default.
        if (value == null) {
            // commit writes before it returns and blocks the calling thread until then, so the
            // value is stored by the time the setter returns.
            preferences.edit().remove(key).commit();
            return;
        }
        preferences.edit().putString(key, value).commit();
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, for example a
     * value written by setInt and read here.
     */
    @Override
    public long getLong(@NonNull final String key, final long defaultValue) {return preferences.getLong(key, defaultValue);}

    @Override
    public void setLong(@NonNull final String key, final long value) {preferences.edit().putLong(key, value).commit();}

    @Override
    public int getInt(@NonNull final String key, final int defaultValue) {return preferences.getInt(key, defaultValue);}

    @Override
    public void setInt(@NonNull final String key, final int value) {preferences.edit().putInt(key, value).commit();}

    @Override
    public boolean getBoolean(@NonNull final String key, final boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setBoolean(@NonNull final String key, final boolean value) {preferences.edit().putBoolean(key, value).commit();}

    @Nullable
    @Override
    public JsonMap getJsonMap(@NonNull final String key)
    {
        // A null default means a missing key yields null without trying to parse anything.
        final String text = preferences.getString(key, null);
        return text != null ? JsonMapImpl.parse(text) : null;
    }

    @Override
    public void setJsonMap(@NonNull final String key, @Nullable final JsonMap value)
    {
        // Going through setString makes a null map remove the key, and getJsonMap then returns
        // null.
        setString(key, value != null ? value.toString() : null);
    }

    @Nullable
    @Override
    public JsonArrayView getJsonArray(@NonNull final String key)
    {
        final String text = preferences.getString(key, null);
        return text != null ? JsonArrayWrapper.parse(text, true) : null;
    }

    @Override
    public void setJsonArray(@NonNull final String key, @Nullable final JsonArrayView value)
    {
        // As with maps, a null array clears the key rather than storing the text of an empty
        // array.
        setString(key, value != null ? value.toJsonString() : null);
    }
}
