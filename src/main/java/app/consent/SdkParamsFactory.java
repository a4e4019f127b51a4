package app.consent;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

/**
 * Builds the privacy flags and profiles.
 */
public final class SdkParamsFactory
{
    @NonNull
    public static SdkParams create(@NonNull final Dispatcher dispatcher)
    {
        // Each call builds a new set of empty flags holding only the built-in profiles.
        return new SdkParamsImpl(dispatcher);
    }
}
