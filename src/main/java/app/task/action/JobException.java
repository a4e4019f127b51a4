package app.task.action;

/**
 * Ends a job's attempt as failed.
 */
public class JobException extends Exception {

    /**
     * Only a message is kept; no cause is chained.
     */
    public JobException(String message) {
        super(message);
    }
}
