package app.install.referrer;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

/**
 * Builds the install referrer.
 */
public final class InstallReferrerFactory
{
    @NonNull
    public static InstallReferrer create(@NonNull final Context context, @NonNull final Dispatcher dispatcher)
    {
        return new InstallReferrerImpl(context, dispatcher);
    }
}
