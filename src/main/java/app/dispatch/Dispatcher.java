package app.dispatch;

import app.job.TaskQueue;
import app.job.JobCompletionListener;
import app.job.JobHandle;
import app.job.request.JobRequest;

/**
 * Determines when jobs may run and where they execute.
 *
 * <p>Jobs are created per {@link TaskQueue} queue.</p>
 */
public interface Dispatcher {

    /**
     * Registers an error listener for internal dispatcher failure
     *
     * @param errorListener listener
     */
    void addErrorListener(ErrorListener errorListener);

    /**
     * Posts a runnable to the internal worker handler.
     *
     * @param runnable The work to run.
     */
    void postToWorker(Runnable runnable);

    /**
     * Posts a runnable to the main thread
     *
     * @param runnable work to execute on the main thread
     */
    void postToMain(Runnable runnable);


    /**
     * Creates a JobHandle for the given queue and request, with no completion listener.
     */
    JobHandle createTask(TaskQueue queue, JobRequest<?> request);

    /**
     * Executes a runnable on an internal background thread
     *
     * @param runnable work to execute
     */
    void executeInBackground(Runnable runnable);


    /**
     * Creates a JobHandle with a completion listener.
     *
     * @param queue The Queue for the task.
     * @param request  The request.
     * @param listener   Listener for completion callbacks.
     * @return A new JobHandle configured with the listener.
     */
    JobHandle createTaskWithListener(
            TaskQueue queue,
            JobRequest<?> request,
            JobCompletionListener listener
    );
}
