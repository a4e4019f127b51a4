package app.job;

/**
 * The queues a task can run on; in an ordered queue only the head task may run, so its tasks run
 * one at a time in the order they were started.
 */
public enum TaskQueue {

    /**
     * Network and storage work on the background executor; its tasks run side by side, so a
     * timeout task can fire while the job it guards is still waiting on the network.
     */
    IO(false),

    /**
     * Work on the worker thread, one task at a time.
     */
    Worker(true);

    /**
     * Only Worker is ordered, so Worker tasks never overlap, while IO tasks may.
     */
    public final boolean ordered;

    TaskQueue(boolean ordered) {
        this.ordered = ordered;
    }
}
