package app.dispatch;

import app.job.TaskQueue;
import app.job.JobCompletionListener;
import app.job.JobHandle;
import app.job.TaskExecutor;
import app.job.TaskFactory;
import app.job.request.JobRequest;
import app.util.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one task list per queue and starts the tasks that are ready.
 *
 * <p>For an ordered queue only the head task is considered.</p>
 */
public final class TaskDispatcher implements Dispatcher, TaskExecutor {

    /**
     * Guards the per-queue task lists; enqueue, dequeue and runReadyTasks take it before touching
     * any list.
     */
    public final Object lock = new Object();

    // Pending tasks per queue
    public final Map<TaskQueue, List<JobHandle>> tasks = new HashMap<>();

    /**
     * Synchronized so copyList can snapshot it under the same monitor while listeners are being
     * added.
     */
    public final List<ErrorListener> errorListeners = Collections.synchronizedList(new ArrayList<ErrorListener>());

    public final Threads threads;

    public TaskDispatcher() {
        threads = new Threads();

        // Every TaskQueue value gets a list here, so tasks.get in enqueue and dequeue
        // returns null only for a null queue.
        init();
    }

    public static Dispatcher create() {
        return new TaskDispatcher();
    }

    private void init() {
        synchronized (lock) {
            // One list per queue
            for (TaskQueue queue : TaskQueue.values()) {
                tasks.put(queue, new ArrayList<>());
            }
        }
    }

    /**
     * Dispatch an error to all registered listeners.
     *
     * @param thread The thread where the error occurred
     * @param error  The throwable that was caught
     */
    @Override
    public void reportError(Thread thread, Throwable error) {
        // Listeners run on a copy, so one may add another listener during dispatch without a
        // ConcurrentModificationException.
        List<ErrorListener> snapshot = Converters.copyList(errorListeners);

        if (snapshot.isEmpty()) {
            return;
        }

        // One try wraps the whole loop, so a listener that throws stops the listeners after it
        // from being called for this error.
        try {
            for (ErrorListener listener : snapshot) {
                listener.onError(thread, error);
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public Runnable wrapSafely(final Runnable runnable) {
        // Any Throwable from the task goes to the error listeners instead of escaping to the
        // handler or executor thread.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    reportError(Thread.currentThread(), t);
                }
            }
        };
    }

    @Override
    public void postToMain(Runnable runnable) {
        threads.mainHandler().post(wrapSafely(runnable));
    }

    @Override
    public JobHandle createTaskWithListener(TaskQueue queue,
                                       JobRequest<?> request,
                                       JobCompletionListener listener) {
        return TaskFactory.createWithListener(
                threads.mainHandler(),
                threads.workerHandler(),
                threads.backgroundExecutor(),
                queue,
                this,
                request,
                listener
        );
    }

    @Override
    public void postToWorker(Runnable runnable) {
        threads.workerHandler().post(wrapSafely(runnable));
    }

    @Override
    public JobHandle createTask(TaskQueue queue, JobRequest<?> request) {
        return TaskFactory.create(
                threads.mainHandler(),
                threads.workerHandler(),
                threads.backgroundExecutor(),
                queue,
                this,
                request
        );
    }

    @Override
    public void executeInBackground(Runnable runnable) {
        threads.backgroundExecutor().execute(wrapSafely(runnable));
    }

    @Override
    public void enqueue(JobHandle task) {
        synchronized (lock) {
            // A task whose queue has no list is neither added nor started.
            List<JobHandle> taskList = tasks.get(task.getQueue());
            if (taskList != null) taskList.add(task);
        }
        // Runs outside the lock, since runReadyTasks takes the lock itself and starts tasks after
        // releasing it.
        runReadyTasks();
    }

    @Override
    public void dequeue(JobHandle task) {
        synchronized (lock) {
            List<JobHandle> taskList = tasks.get(task.getQueue());
            if (taskList != null) taskList.remove(task);
        }
        // Removing a head task can unblock the next task in an ordered queue, so readiness is
        // checked again.
        runReadyTasks();
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
        // Remove before add keeps one entry per listener and moves a repeat registration to the
        // end.
        errorListeners.remove(listener);
        errorListeners.add(listener);
    }



    // Collects ready tasks under the lock and starts them afterwards
    public final void runReadyTasks() {
        // Ready tasks are gathered first so that start() never runs while the lock is held.
        List<JobHandle> taskToRun = new ArrayList<>();

        synchronized (lock) {
            // Process each queue
            for (Map.Entry<TaskQueue, List<JobHandle>> entry : tasks.entrySet()) {
                TaskQueue key = entry.getKey();

                for (JobHandle task : entry.getValue()) {
                    // Check if task is ready
                    if (task.isReady()) {
                        taskToRun.add(task);
                    }

                    // If queue is ordered, only check head of queue
                    if (key.ordered) {
                        // For an ordered queue only the first task is looked at, ready or not; a
                        // head that isn't ready blocks the rest. Example: with [A not ready, B
                        // ready], nothing starts.
                        break;
                    }


                }
            }
        }

        // Start all ready tasks (executes outside lock)
        for (JobHandle task : taskToRun) {
            // A task may call enqueue or dequeue from start() without deadlocking, because the
            // lock is free here.
            task.start();
        }
    }
}
