package app.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

/**
 * Builds profile storages.
 */
public final class ProfileStorageFactory
{
    /**
     * @param context    The context.
     * @param dispatcher The tracker's dispatcher.
     * @param name       The store name; a storage of the same name finds the same values.
     * @return The storage.
     */
    @NonNull
    public static ProfileStorage build(@NonNull final Context context,
                                       @NonNull final Dispatcher dispatcher,
                                       @NonNull final String name)
    {
        // Makes a new object per call. Storages built with the same name share their values, which
        // is how a rebuilt queue finds its entries.
        return new ProfileStorageImpl(context, dispatcher, name);
    }
}
