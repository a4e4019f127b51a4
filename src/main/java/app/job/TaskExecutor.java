package app.job;

/**
 * The side of the dispatcher that task handles talk to.
 */
public interface TaskExecutor {

    /**
     * Hands an error caught on the given thread to the error listeners.
     */
    void reportError(Thread thread, Throwable error);

    /**
     * @return A runnable that reports anything the given one throws instead of letting it escape
     */
    Runnable wrapSafely(Runnable runnable);

    /**
     * Adds a task to its queue and starts the tasks that are ready.
     */
    void enqueue(JobHandle task);

    /**
     * Removes a task from its queue and starts the tasks that are ready.
     */
    void dequeue(JobHandle task);
}
