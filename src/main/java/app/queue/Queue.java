package app.queue;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A persistent FIFO of payloads; past its maximum length the oldest go.
 */
public interface Queue
{
    /**
     * Adds an entry at the end, stores it and tells the listeners {@link ChangeType#Add}.
     */
    void add(@NonNull QueueEntry entry);

    /**
     * @return The entries, oldest first.
     */
    @NonNull
    List<QueueEntry> getEntries();

    /**
     * The number of entries held now, never above the maximum length.
     */
    int length();

    void addListener(@NonNull QueueListener listener);
}
