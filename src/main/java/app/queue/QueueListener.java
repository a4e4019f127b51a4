package app.queue;

import androidx.annotation.NonNull;

/**
 * Told when a queue changes.
 */
public interface QueueListener
{
    void onQueueChanged(@NonNull Queue queue, @NonNull ChangeType changeType);
}
