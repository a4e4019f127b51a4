package app.job;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.job.request.JobRequest;
import app.task.action.JobException;

import java.util.concurrent.Executor;

/**
 * Task handles: a request bound to its queue. Delays are timed on the main thread; Worker tasks run
 * on the worker thread, all others on the background executor.
 */
public final class TaskFactory implements JobHandle {

    // Idle: not in its queue. Delayed: waiting for its delay. Queued: in its queue, may run.
    // Running: in its queue, its request under way.
    private static final int IDLE = 0;
    private static final int DELAYED = 1;
    private static final int QUEUED = 2;
    private static final int RUNNING = 3;

    public final Handler mainHandler;
    public final Handler workerHandler;
    public final Executor backgroundExecutor;
    public final TaskQueue queue;
    public final TaskExecutor taskExecutor;
    public final JobRequest<?> request;
    @Nullable
    public final JobCompletionListener listener;

    private int state = IDLE;
    /**
     * Raised by every cancel, so a run that was cancelled while under way reports nothing.
     */
    private int generation = 0;

    private final Runnable delayElapsed = new Runnable() {
        @Override
        public void run() {
            synchronized (TaskFactory.this) {
                // A delay that fires after a cancel or start finds the state changed and does
                // nothing.
                if (state != DELAYED) {
                    return;
                }
                state = QUEUED;
            }
            taskExecutor.enqueue(TaskFactory.this);
        }
    };

    private TaskFactory(Handler mainHandler, Handler workerHandler, Executor backgroundExecutor,
                        TaskQueue queue, TaskExecutor taskExecutor, JobRequest<?> request,
                        @Nullable JobCompletionListener listener) {
        this.mainHandler = mainHandler;
        this.workerHandler = workerHandler;
        this.backgroundExecutor = backgroundExecutor;
        this.queue = queue;
        this.taskExecutor = taskExecutor;
        this.request = request;
        this.listener = listener;
    }

    @NonNull
    public static JobHandle createWithListener(Handler mainHandler, Handler workerHandler,
                                               Executor backgroundExecutor, TaskQueue queue,
                                               TaskExecutor taskExecutor, JobRequest<?> request,
                                               JobCompletionListener listener) {
        return new TaskFactory(mainHandler, workerHandler, backgroundExecutor, queue, taskExecutor, request, listener);
    }

    @NonNull
    public static JobHandle create(Handler mainHandler, Handler workerHandler,
                                   Executor backgroundExecutor, TaskQueue queue,
                                   TaskExecutor taskExecutor, JobRequest<?> request) {
        return new TaskFactory(mainHandler, workerHandler, backgroundExecutor, queue, taskExecutor, request, null);
    }

    @Override
    public TaskQueue getQueue() {
        return queue;
    }

    @Override
    public synchronized boolean isReady() {
        return state == QUEUED;
    }

    /**
     * An idle or delayed task joins its queue; a queued one (the dispatcher starting a ready task)
     * runs; a running one is left alone.
     */
    @Override
    public void start() {
        final int run;
        synchronized (this) {
            if (state == RUNNING) {
                return;
            }
            if (state == QUEUED) {
                state = RUNNING;
                // The generation at start is kept so that complete can tell whether a cancel came
                // in while the request ran.
                run = generation;
            } else {
                // Starting a delayed task drops its delay and queues it now.
                mainHandler.removeCallbacks(delayElapsed);
                state = QUEUED;
                run = -1;
            }
        }
        // The dispatcher's lock is only taken with this monitor released.
        if (run < 0) {
            taskExecutor.enqueue(this);
        } else {
            execute(run);
        }
    }

    @Override
    public void startDelayed(long delayMillis) {
        // Cancelling first drops any earlier delay and takes a queued or running task out of its
        // queue. A request already under way still runs, but its result goes unreported.
        cancel();
        synchronized (this) {
            state = DELAYED;
            // Negative delays count as zero.
            mainHandler.postDelayed(delayElapsed, Math.max(0, delayMillis));
        }
    }

    @Override
    public void cancel() {
        final boolean queued;
        synchronized (this) {
            mainHandler.removeCallbacks(delayElapsed);
            // Both queued and running tasks sit in the queue, so both must be dequeued.
            queued = state == QUEUED || state == RUNNING;
            state = IDLE;
            generation++;
        }
        if (queued) {
            taskExecutor.dequeue(this);
        }
    }

    private void execute(final int run) {
        Runnable body = taskExecutor.wrapSafely(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = false;
                try {
                    request.run();
                    succeeded = true;
                } catch (JobException e) {
                    // The attempt failed; the listener decides what follows.
                } catch (Throwable t) {
                    taskExecutor.reportError(Thread.currentThread(), t);
                }
                // This runs on the worker thread or the background executor, not on the main
                // thread.
                complete(run, succeeded);
            }
        });
        if (queue == TaskQueue.Worker) {
            workerHandler.post(body);
        } else {
            backgroundExecutor.execute(body);
        }
    }

    private void complete(int run, boolean succeeded) {
        synchronized (this) {
            // A run that was cancelled, or cancelled and started again, has a stale generation and
            // is dropped.
            if (run != generation || state != RUNNING) {
                return;
            }
            state = IDLE;
        }
        // Leaves the queue before the listener runs, so the listener may start this task again.
        taskExecutor.dequeue(this);
        if (listener != null) {
            listener.onTimerFired(succeeded, this);
        }
    }
}
