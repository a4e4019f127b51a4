/*
 * Builds the push control as a new PushControlImpl for the given context, so each call yields
 * separate observer state.
 */
package app.push.control;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Builds the push feature's control.
 */
@SuppressWarnings("WeakerAccess")
public final class PushControlFactory
{
    @NonNull
    public static PushControl create(@NonNull final Context context)
    {
        return new PushControlImpl(context);
    }
}
