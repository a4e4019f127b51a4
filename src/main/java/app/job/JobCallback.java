package app.job;

/**
 * Provides notifications for scheduled job updates
 */
public interface JobCallback {

    /**
     * Called when the job completes
     *
     * @param job Job that has finished executing
     * @param succeeded Indicates whether the job succeeded
     */
    void onJobFinished(Job job, boolean succeeded);
}
