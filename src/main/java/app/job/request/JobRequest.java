package app.job.request;

import app.task.action.JobException;

/**
 * The work a task handle runs.
 *
 * @param <T> What the work produces
 */
public interface JobRequest<T> {

    /**
     * @return The result of the work
     * @throws JobException if this attempt failed
     */
    T run() throws JobException;
}
