package app.queue;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue kept in memory and in a store of its name, entries as JSON.
 */
public final class QueueImpl
        implements Queue
{
    @NonNull
    public final Context context;
    @NonNull
    public final Dispatcher dispatcher;
    @NonNull
    public final String name;
    public final int maxLength;
    @NonNull
    public final List<QueueEntry> entries = new ArrayList<>();
    @NonNull
    public final List<QueueListener> listeners = new ArrayList<>();

    public QueueImpl(@NonNull final Context context,
                     @NonNull final Dispatcher dispatcher,
                     @NonNull final String name,
                     final int maxLength)
    {
        this.context = context;
        this.dispatcher = dispatcher;
        this.name = name;
        this.maxLength = maxLength;
        // TODO(issue 4): restore the stored entries (Payload.fromJson of each stored JSON).
    }

    @Override
    public synchronized void add(@NonNull final QueueEntry entry)
    {
        // TODO(issue 4): store entry.toJson(), drop the oldest past maxLength (stored too), tell
        //  the listeners Add on the main thread.
        entries.add(entry);
    }

    @Override
    public synchronized QueueEntry removeFirst()
    {
        // TODO(issue 4): remove from the store too and tell the listeners Remove.
        return entries.isEmpty() ? null : entries.remove(0);
    }

    @NonNull
    @Override
    public synchronized List<QueueEntry> getEntries() {return new ArrayList<>(entries);}

    @Override
    public synchronized int length() {return entries.size();}

    @Override
    public synchronized void addListener(@NonNull final QueueListener listener) {listeners.add(listener);}
}
