/*
 * Creates the three execution targets once: a handler on the main looper, a handler on a single
 * started daemon HandlerThread, and a cached pool of daemon threads. The accessors return the same
 * objects as the public fields.
 */
package app.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The three places a task can run: the main thread, one worker thread and a pool of background
 * threads.
 */
public final class Threads {

    public final Handler main;
    public final Handler worker;
    public final ExecutorService background;

    public Threads() {
        main = new Handler(Looper.getMainLooper());

        // A single looper thread, so tasks posted to worker run one at a time in posting order;
        // daemon so it does not keep the VM alive.
        HandlerThread workerThread = new HandlerThread("TaskWorker");
        workerThread.setDaemon(true);
        workerThread.start();
        worker = new Handler(workerThread.getLooper());

        // The cached pool creates threads on demand and reuses idle ones; all of them share one
        // name, and daemon status lets the VM exit while they run.
        background = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "TaskBackground");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public Handler mainHandler() {
        return main;
    }

    public Handler workerHandler() {
        return worker;
    }

    public ExecutorService backgroundExecutor() {
        return background;
    }
}
