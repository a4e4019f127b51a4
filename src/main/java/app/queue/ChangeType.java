package app.queue;

/**
 * How a queue changed.
 */
public enum ChangeType
{
    /**
     * Told by QueueImpl after each add, once the entries are stored.
     */
    Add,
    Remove,
    Clear
}
