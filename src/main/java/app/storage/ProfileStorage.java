package app.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonArrayView;
import app.json.JsonMap;

/**
 * One named store on the device holding typed values and JSON under keys. Writes are kept
 * across restarts.
 */
public interface ProfileStorage
{
    /**
     * Each typed getter returns its default when nothing is stored under the key.
     */
    @Nullable
    String getString(@NonNull String key, @Nullable String defaultValue);

    /**
     * Null is accepted here; SessionStateImpl writes a null session id through it.
     */
    void setString(@NonNull String key, @Nullable String value);

    long getLong(@NonNull String key, long defaultValue);

    void setLong(@NonNull String key, long value);

    int getInt(@NonNull String key, int defaultValue);

    void setInt(@NonNull String key, int value);

    boolean getBoolean(@NonNull String key, boolean defaultValue);

    void setBoolean(@NonNull String key, boolean value);

    /**
     * @return The stored map, or null when none.
     */
    @Nullable
    JsonMap getJsonMap(@NonNull String key);

    void setJsonMap(@NonNull String key, @Nullable JsonMap value);

    /**
     * @return The stored array, or null when none.
     */
    @Nullable
    JsonArrayView getJsonArray(@NonNull String key);

    void setJsonArray(@NonNull String key, @Nullable JsonArrayView value);
}
