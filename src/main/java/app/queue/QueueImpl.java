/*
 * Keeps a bounded FIFO of payloads in memory and mirrors it as one JSON array in a storage named
 * after the queue. The constructor restores stored entries through Payload.fromJson. Each add
 * appends an entry, drops the oldest past the maximum, rewrites the whole array and then posts the
 * change to every listener on the main thread.
 */
package app.queue;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;
import app.json.JsonArrayView;
import app.json.JsonArrayWrapper;
import app.json.JsonMap;
import app.storage.ProfileStorage;
import app.storage.ProfileStorageFactory;

import com.kochava.tracker.payload.internal.Payload;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue kept in memory and in a store of its name, entries as JSON.
 */
public final class QueueImpl
        implements Queue
{
    @NonNull
    public final Dispatcher dispatcher;
    public final int maxLength;
    @NonNull
    public final List<QueueEntry> entries = new ArrayList<>();
    @NonNull
    public final List<QueueListener> listeners = new ArrayList<>();
    /**
     * The store of this queue's name; the entries are one JSON array under {@link #KEY_ENTRIES}.
     */
    @NonNull
    public final ProfileStorage storage;

    public static final String KEY_ENTRIES = "entries";

    public QueueImpl(@NonNull final Context context,
                     @NonNull final Dispatcher dispatcher,
                     @NonNull final String name,
                     final int maxLength)
    {
        this.dispatcher = dispatcher;
        this.maxLength = maxLength;
        this.storage = ProfileStorageFactory.build(context, dispatcher, name);
        final JsonArrayView stored = storage.getJsonArray(KEY_ENTRIES);
        // With nothing stored the loop runs zero times; items that yield no map are skipped rather
        // than failing.
        for (int i = 0; stored != null && i < stored.length(); i++) {
            final JsonMap json = stored.optObject(i, false);
            if (json != null) {
                entries.add(Payload.fromJson(json));
            }
        }
    }

    @Override
    public synchronized void add(@NonNull final QueueEntry entry)
    {
        entries.add(entry);
        // Trims from the front: with maxLength 3 and four entries, the oldest one goes. A
        // maxLength of zero or less leaves the list empty after each add.
        while (entries.size() > maxLength) {
            entries.remove(0);
        }
        // Listeners are told only after the new state has been written to storage.
        store();
        tell(ChangeType.Add);
    }

    /**
     * Stores the entries as one JSON array, oldest first.
     */
    public void store()
    {
        final JsonArrayView array = JsonArrayWrapper.empty();
        for (final QueueEntry entry : entries) {
            array.addObject(entry.toJson(), true);
        }
        storage.setJsonArray(KEY_ENTRIES, array);
    }

    /**
     * Tells the listeners of a change on the main thread.
     */
    public void tell(@NonNull final ChangeType changeType)
    {
        // Iterates over a copy, so a listener added meanwhile does not disturb the loop. store and
        // tell take no lock of their own and rely on add holding it.
        for (final QueueListener listener : new ArrayList<>(listeners)) {
            dispatcher.postToMain(new Runnable() {
                @Override
                public void run() {listener.onQueueChanged(QueueImpl.this, changeType);}
            });
        }
    }

    @NonNull
    @Override
    public synchronized List<QueueEntry> getEntries() {return new ArrayList<>(entries);}

    @Override
    public synchronized int length() {return entries.size();}

    @Override
    public synchronized void addListener(@NonNull final QueueListener listener) {listeners.add(listener);}
}
