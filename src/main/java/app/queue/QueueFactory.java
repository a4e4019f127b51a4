package app.queue;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

/**
 * Builds persistent queues.
 */
public final class QueueFactory
{
    /**
     * @param context   The context.
     * @param dispatcher Where listeners are told.
     * @param name      The store name; a queue with the same name finds the same entries.
     * @param maxLength The longest the queue gets.
     * @return The queue, with its stored entries.
     */
    @NonNull
    public static Queue build(@NonNull final Context context,
                              @NonNull final Dispatcher dispatcher,
                              @NonNull final String name,
                              final int maxLength)
    {
        // Makes a new queue per call. Two queues built with one name share one store, and each
        // store call overwrites the other's entries.
        return new QueueImpl(context, dispatcher, name, maxLength);
    }
}
