package app.task.action;

import app.job.request.JobRequest;

/**
 * Turns an Executable into the request a task handle runs.
 */
public final class ListenerAdapter {

    private ListenerAdapter() {
    }

    public static JobRequest<?> wrap(final Executable executable) {
        // The request carries no result. It returns null once execute() returns and passes a
        // JobException on.
        return new JobRequest<Void>() {
            @Override
            public Void run() throws JobException {
                executable.execute();
                return null;
            }
        };
    }
}
