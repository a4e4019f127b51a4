package app.job;

/**
 * Enum of possible job states
 */
public enum JobState {

    /**
     * Job is not started and is eligible to be started
     */
    Pending,

    /**
     * Job is currently executing tasks
     */
    Started,

    /**
     * Job executed all tasks and completed
     */
    Completed;
}
