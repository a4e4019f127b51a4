package app.install.referrer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch.Dispatcher;

/**
 * Builds the install referrer: one per application, so the controller that listens to it and
 * the job that gathers it share it.
 */
public final class InstallReferrerFactory
{
    @Nullable
    public static InstallReferrerImpl instance = null;

    @NonNull
    public static synchronized InstallReferrer create(@NonNull final Context context, @NonNull final Dispatcher dispatcher)
    {
        // Contexts are compared by identity. The same application keeps one instance with its
        // listeners and data; another application context replaces it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new InstallReferrerImpl(context.getApplicationContext(), dispatcher);
        }
        return instance;
    }
}
