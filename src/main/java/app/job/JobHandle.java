package app.job;

/**
 * A request bound to a queue: started now or after a delay, it waits in its queue until it may
 * run, runs on the queue's thread and then tells its listener.
 */
public interface JobHandle {

    /**
     * @return The queue the task runs on
     */
    TaskQueue getQueue();

    /**
     * @return {@code true} if the task waits in its queue and may run now
     */
    boolean isReady();

    /**
     * Puts an idle or delayed task into its queue; a task that is ready in its queue runs.
     */
    void start();

    /**
     * Removes the task from its queue and drops any pending delay; a run already under way is
     * not reported.
     */
    void cancel();

    /**
     * Puts the task into its queue after the given delay.
     *
     * @param delayMillis Delay in milliseconds
     */
    void startDelayed(long delayMillis);
}
