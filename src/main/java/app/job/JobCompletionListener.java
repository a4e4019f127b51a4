package app.job;

/**
 * Told when a task handle has run its request.
 */
public interface JobCompletionListener {

    /**
     * @param succeeded {@code false} when the request threw
     * @param handle The handle that ran
     */
    void onTimerFired(boolean succeeded, JobHandle handle);
}
