package app.job;

/**
 * Represents a scheduled job that executes a task on the thread given at scheduling time
 */
public interface Job {

    /**
     * Aborts the job
     */
    void cancel();

    /**
     * @return Total elapsed time since the start of the job
     */
    long getElapsedTime();

    /**
     * @return {@code true} if the job is ready for first time execution
     */
    boolean isReady();

    /**
     * @return {@code true} if the job is completed
     */
    boolean isCompleted();

    /**
     * @return Unique identifier for the job
     */
    String getId();

    /**
     * @return {@code true} if the job is started
     */
    boolean isStarted();

    /**
     * Starts a job if the job is not started or completed
     */
    void start();
}
