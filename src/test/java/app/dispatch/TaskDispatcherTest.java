/*
 * Exercises TaskDispatcher through AbstractJob subclasses and wrapped Executable tasks. The tests
 * cover retries and permanent failure, the timing of a rerun, cancellation of delayed work,
 * one-at-a-time running in ordered queues, and exceptions reaching error listeners. Work runs away
 * from the test flow while job callbacks must arrive on the main looper. await therefore both
 * advances the Robolectric main looper and sleeps in real time until a condition holds. The shared
 * finished list collects each callback's success flag.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.job.JobCompletionListener;
import app.job.JobHandle;
import app.task.action.Executable;
import app.task.action.JobException;
import app.task.action.ListenerAdapter;
import app.util.TimeUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

    /**
     * A single dispatcher per test instance, so every job and task in a test shares its queues.
     */
    private final TaskDispatcher dispatcher = new TaskDispatcher();
    /**
     * A thread-safe list, since await reads it while jobs are finishing.
     */
    private final List<Object> finished = new CopyOnWriteArrayList<>();

    /** Fails its first attempts: permanently, or asking for a retry after 100 ms. */
    private final class TestJob extends AbstractJob {
        /**
         * Atomic because doWork runs on a dispatcher thread while the test reads the count.
         */
        final AtomicInteger runs = new AtomicInteger();
        final int failures;
        final boolean permanent;
        final long initialDelay;

        TestJob(int failures, boolean permanent, long initialDelay) {
            // The callback asserts that it runs on the main looper, then records whether the job
            // succeeded.
            super("JobTest", dispatcher, TaskQueue.IO, new JobCallback() {
                @Override
                public void onJobFinished(Job job, boolean succeeded) {
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    finished.add(succeeded);
                }
            });
            this.failures = failures;
            this.permanent = permanent;
            this.initialDelay = initialDelay;
        }

        @Override
        public boolean shouldRun() {
            return true;
        }

        @Override
        public long getInitialDelay() {
            return initialDelay;
        }

        @Override
        public void doWork() throws JobException {
            // With failures = 2, runs 1 and 2 ask for a retry and run 3 falls through and
            // succeeds, so runs ends at 3.
            if (runs.incrementAndGet() <= failures) {
                if (permanent) {
                    // The test expects a permanently failed job to run only once, so no retry
                    // follows this call.
                    failPermanently();
                }
                retryAfter(100);
            }
        }
    }

    /**
     * Polls about every 20 ms for up to 10 s. Each round advances the main looper's clock by 20 ms
     * so that delayed posts fire, and also sleeps so that background threads can make progress. It
     * fails with "timed out" once the deadline passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Wraps the Executable through ListenerAdapter and creates a handle on the given queue; the
     * handle still has to be started.
     */
    private JobHandle task(TaskQueue queue, Executable executable) {
        return dispatcher.createTask(queue, ListenerAdapter.wrap(executable));
    }

    @Test
    public void jobsSucceedRetryOrFail() throws Exception {
        TestJob ok = new TestJob(0, false, 0);
        TestJob retried = new TestJob(2, false, 0);
        TestJob failed = new TestJob(1, true, 0);
        ok.start();
        retried.start();
        failed.start();
        await(() -> finished.size() == 3);

        assertTrue(ok.isCompleted() && ok.succeeded && ok.runs.get() == 1);
        assertTrue(retried.succeeded);
        assertEquals(3, retried.runs.get());
        // The attempt count matches the three runs: two retried attempts and the final successful
        // one.
        assertEquals(3, retried.getAttempts());
        assertFalse(failed.succeeded);
        assertEquals(1, failed.runs.get());
    }

    @Test
    public void aRerunOfACompletedJobIsTimedFromItsNewStart() throws Exception {
        TestJob job = new TestJob(0, false, 100);
        job.start();
        await(() -> finished.size() == 1);
        try {
            // The clock is pinned at 1000 ms for the restart and moved to 1500 ms before the
            // delayed run completes, so an elapsed time of 500 proves it is measured from the new
            // start.
            TimeUtils.clockOverrideMs = 1_000L;
            job.start();
            TimeUtils.clockOverrideMs = 1_500L;
            await(() -> finished.size() == 2);
            assertEquals(500L, job.getElapsedTime());
        } finally {
            // Reset in finally so a failed assertion does not leave the clock pinned for later
            // tests.
            TimeUtils.clockOverrideMs = -1L;
        }
    }

    @Test
    public void cancelledDelayedWorkNeverRuns() throws Exception {
        TestJob job = new TestJob(0, false, 500);
        job.start();
        AtomicInteger runs = new AtomicInteger();
        JobHandle cancelled = task(TaskQueue.Worker, runs::incrementAndGet);
        JobHandle kept = task(TaskQueue.Worker, runs::incrementAndGet);
        cancelled.startDelayed(500);
        kept.startDelayed(500);

        // Only 400 ms of the 500 ms delay pass here, so both cancellations happen before anything
        // is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        job.cancel();
        cancelled.cancel();
        assertEquals(0, runs.get());

        await(() -> runs.get() == 1);
        // Runs well past every due time and gives threads time to act, to show that the cancelled
        // job and task never fire late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertEquals(0, job.runs.get());
        // A cancelled job never reports to its callback.
        assertTrue(finished.isEmpty());
    }

    @Test
    public void orderedQueueRunsOneTaskAtATime() throws Exception {
        // Each queue in turn gets two tasks that block until released.
        for (TaskQueue queue : TaskQueue.values()) {
            CountDownLatch release = new CountDownLatch(1);
            AtomicInteger entered = new AtomicInteger();
            Executable blocking = () -> {
                entered.incrementAndGet();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            };
            JobHandle first = task(queue, blocking);
            JobHandle second = task(queue, blocking);
            first.start();
            second.start();
            await(() -> entered.get() >= 1);
            // Extra real-time wait so that, in an unordered queue, the second task has time to
            // enter as well.
            Thread.sleep(100);
            // In an ordered queue the second waits, ready, behind the running head.
            assertEquals(queue.ordered ? 1 : 2, entered.get());
            assertEquals(queue.ordered, second.isReady());
            release.countDown();
            // Each queue's task list in the dispatcher is empty once both tasks finish.
            await(() -> entered.get() == 2 && dispatcher.tasks.get(queue).isEmpty());
        }
        // Confirms that at least one queue, Worker, took the ordered branch of the check above.
        assertTrue(TaskQueue.Worker.ordered);
    }

    @Test
    public void throwingTasksReachTheErrorListeners() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        dispatcher.addErrorListener((thread, error) -> errors.add(error));
        // The IO task throws, yet its completion listener still fires, with false.
        dispatcher.createTaskWithListener(TaskQueue.IO, ListenerAdapter.wrap(() -> {
            throw new IllegalStateException("task");
        }), new JobCompletionListener() {
            @Override
            public void onTimerFired(boolean succeeded, JobHandle handle) {
                finished.add(succeeded);
            }
        }).start();
        // This throw comes from work posted outside any task, and it must still reach the error
        // listeners.
        dispatcher.postToWorker(() -> {
            throw new IllegalArgumentException("worker");
        });
        await(() -> errors.size() == 2 && finished.size() == 1);

        assertEquals(false, finished.get(0));
        assertTrue(errors.stream().anyMatch(e -> e instanceof IllegalStateException));
        assertTrue(errors.stream().anyMatch(e -> e instanceof IllegalArgumentException));
    }
}
