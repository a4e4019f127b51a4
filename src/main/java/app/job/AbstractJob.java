package app.job;

import app.dispatch.Dispatcher;
import app.task.action.Executable;
import app.task.action.JobException;
import app.task.action.ListenerAdapter;
import app.util.TimeUtils;

/**
 * A job moves from Pending to Started to Completed; failed attempts are retried through retryDelay
 * and recurring runs through the timer and the scheduled flag.
 */
public abstract class AbstractJob implements Job, Executable, JobCompletionListener {

    /// MEMBERS ///

    public final String id;
    public final JobCallback callback;
    public final Dispatcher scheduler;
    /**
     * Serializes doWork calls in execute, separately from the monitor used by the synchronized
     * methods.
     */
    public final Object lock;
    public final JobHandle handle;
    public volatile JobState state;
    public volatile boolean succeeded;
    public volatile long startTime;
    public volatile long endTime;
    public volatile int attempts;
    public volatile long retryDelay;
    public JobHandle timer;
    public volatile boolean scheduled;

    /// CONSTRUCTION AND LIFECYCLE ///

    public AbstractJob(String id,
                       Dispatcher scheduler,
                       TaskQueue queue,
                       JobCallback callback)
    {
        lock = new Object();
        state = JobState.Pending;
        succeeded = false;
        startTime = 0;
        endTime = 0;
        // Attempts count from 1, so the first run is attempt 1.
        attempts = 1;
        // A negative retry delay means a failed attempt finishes the job instead of retrying.
        retryDelay = -1;
        timer = null;
        scheduled = false;

        this.id = id;
        this.scheduler = scheduler;
        this.callback = callback;
        // This job is both the work the handle executes and the listener told when the handle
        // completes.
        this.handle = scheduler.createTaskWithListener(queue, ListenerAdapter.wrap(this), this);
    }


    /**
     * Reschedules a scheduled job after the given delay, or completes it as failed when the delay is negative
     *
     * @param delayMillis Delay in millis before restarting
     */
    public final synchronized void rescheduleAfter(final long delayMillis)
    {
        // Only continue if the job is active
        if (!isStarted()
            || !isScheduled())
        {
            return;
        }

        if (delayMillis < 0)
        {
            // A negative delay ends a recurring job as failed instead of rescheduling it.
            completeIfScheduled(false);
            return;
        }

        cancelTimer();
        attempts++;

        // schedule clears the retry delay, so each run must set it again through retryAfter.
        schedule(delayMillis);
    }

    /**
     * Schedules a timer to restart the job after the period of time specified by {@code delayMillis}
     *
     * @param delayMillis Millis in a delayed timer (this should be 0 for no delay)
     */
    public final synchronized void scheduleDelayed(final long delayMillis)
    {
        // Cancel any existing timers as we cannot have more than one
        cancelTimer();

        // Mark as scheduled recurring job now so that we do not get the job completed message
        markScheduled();

        // Create a new timer that starts the job again
        this.timer = scheduler.createTask(TaskQueue.IO, ListenerAdapter.wrap(new Executable(){

            @Override
            public void execute()
            {
                // The timer fires on the IO queue; the restart is posted to the main thread.
                scheduler.postToMain(new Runnable() {

                    @Override
                    public void run()
                    {
                        // Restart the job to do more work
                        restartNow();
                    }
                });
            }
        }));

        timer.startDelayed(delayMillis);
    }

    /**
     * @return {@code true} if the job is scheduled for re-execution at a later time
     */
    public final boolean isScheduled()
    {
        return this.scheduled;
    }

    /**
     * Completes the job immediately if it is scheduled for execution
     */
    public final synchronized void completeIfScheduled(boolean succeeded)
    {
        // Only mark as completed when the job is scheduled if it is active
        if (!isStarted()
            || !isScheduled())
        {
            return;
        }

        finish(succeeded);
    }

    /**
     * @return {@code true} if the job is in a pending state and capable of being fired
     */
    public final boolean isPending()
    {
        return state == JobState.Pending;
    }

    /**
     * Resets the number of attempts as though this is the first attempt
     */
    public final synchronized void resetAttempts()
    {
        // Set the attempts back to one for the handled message
        attempts = 1;
    }

    /**
     * Restarts the job immediately if it is already started
     */
    public final synchronized void restartNow()
    {
        if (!isStarted()
            || !isScheduled())
        {
            return;
        }

        // Cleared before schedule so that completion of the restarted run is handled again by
        // onTimerFired.
        scheduled = false;

        schedule(0);
    }

    /**
     * @return {@code true} if the job has work to do
     */
    public abstract boolean shouldRun();

    /**
     * @return The initial delay in milliseconds before the job is started
     */
    public abstract long getInitialDelay();

    /**
     * @return Number of attempts this job has made
     */
    public final int getAttempts()
    {
        return attempts;
    }

    /**
     * @return Start time of the job
     */
    public final long getStartTime()
    {
        return startTime;
    }

    /**
     * Marks the task as a scheduled recurring task
     */
    public final synchronized void markScheduled()
    {
        // Only mark as scheduled when the task is active.
        if (!isStarted())
        {
            return;
        }

        scheduled = true;
    }

    /**
     * Throws a JobException if the job is not currently started
     */
    public final synchronized void throwIfNotStarted()
        throws JobException
    {
        // Fail if job is not currently started
        if (!isStarted())
        {
            // Make sure this does not leak to when the job is restarted
            clearRetryDelay();
            throw new JobException("Job aborted due to not started");
        }
    }

    /**
     * Stops the job from retrying based on its given overridden parameters
     */
    public final synchronized void failPermanently()
        throws JobException
    {
        // Fail retries
        clearRetryDelay();

        // The thrown exception fails the attempt; with the delay cleared, onTimerFired finishes
        // the job as failed.
        throw new JobException("Job failed and will not retry");
    }

    /**
     * Retries the job after the period of time specified by {@code delayMillis}
     *
     * @param delayMillis Millis in a delayed timer (this should be 0 for no delay)
     */
    public final synchronized void retryAfter(long delayMillis)
        throws JobException
    {
        // Set retry delay for this attempt
        retryDelay = delayMillis;

        // The exception ends the attempt as failed; onTimerFired then reschedules after this
        // delay, e.g. 5000 retries after 5 seconds.
        throw new JobException("Job failed and will retry after " + delayMillis + " milliseconds");
    }

    /**
     * Clears the delay on retries
     */
    public final void clearRetryDelay()
    {
        // Set retry delay to never retry
        retryDelay = -1;
    }

    /**
     * Executes the necessary work for the job
     */
    public abstract void doWork()
        throws JobException;

    /**
     * Resets all instance metadata
     */
    public final void reset()
    {
        state = JobState.Pending;
        succeeded = false;
        startTime = 0;
        endTime = 0;
    }

    /**
     * Called when the scheduled handle timer fires
     *
     * @param succeeded {@code true} if the task succeeded
     */
    @Override
    public final synchronized void onTimerFired(boolean succeeded, JobHandle handle)
    {
        // Clean up the current task
        cancelHandle();

        // A recurring job's completion is left to its timer and to restartNow.
        if (isScheduled())
        {
            return;
        }

        // Success or a negative retry delay ends the job; otherwise attempts rise by one and the
        // job runs again after retryDelay.
        if (succeeded
            || retryDelay < 0)
        {
            // Raise event that the job has completed
            finish(succeeded);
        }
        else
        {
            // Retry the job
            attempts++;

            schedule(retryDelay);
        }
    }

    /**
     * Schedules the job to execute after the given period of time
     *
     * @param delayMillis Delay in millis before starting
     */
    public final void schedule(long delayMillis)
    {
        cancelHandle();

        state = JobState.Started;

        // Reset the retry delay
        clearRetryDelay();

        // With no work left the job completes as succeeded without starting the handle.
        if (!shouldRun())
        {
            // Nothing to do
            finish(true);
            return;
        }

        if (delayMillis <= 0)
        {
            handle.start();
        }
        else
        {
            handle.startDelayed(delayMillis);
        }
    }

    /**
     * Marks this job as completed and notifies listeners
     *
     * @param succeeded {@code true} if the job succeeded
     */
    public final void finish(boolean succeeded)
    {
        endTime = TimeUtils.currentTimeMillis();

        cancelHandle();

        // State is set before the callback is posted, so the callback already sees the job as
        // completed.
        this.state = JobState.Completed;
        this.succeeded = succeeded;

        // Notify the callback on the dispatcher
        scheduler.postToMain(new Runnable() {

            @Override
            public void run()
            {
                AbstractJob.getCallback(AbstractJob.this).onJobFinished(AbstractJob.this, succeeded);
            }
        });
    }


    /**
     * Cancels the scheduled timer
     */
    public final void cancelTimer()
    {
        // Cleared even when there is no timer, so a later completion ends the job.
        scheduled = false;

        if (timer == null)
        {
            return;
        }

        timer.cancel();

        timer = null;
    }

    /**
     * Returns the {@link #callback} of the given job
     */
    public static JobCallback getCallback(AbstractJob job)
    {
        return job.callback;
    }

    /**
     * Aborts the job if it is currently running
     */
    @Override
    public final synchronized void cancel()
    {
        // A pending job has nothing running, so there is nothing to cancel.
        if (isPending())
        {
            // Job is still pending so it cannot be cancelled
            return;
        }

        // Puts the job back to Pending with its attempt count at 1 and no pending retry or timer.
        reset();
        cancelHandle();
        resetAttempts();
        clearRetryDelay();
        cancelTimer();
    }

    /**
     * @return The elapsed milliseconds since the start of the job
     */
    @Override
    public final long getElapsedTime()
    {
        if (startTime == 0)
        {
            // Never started
            return 0;
        }

        // A running job measures up to now; a finished one up to its end time.
        long endTime = (this.endTime == 0) ? TimeUtils.currentTimeMillis() : this.endTime;
        return endTime - startTime;
    }

    /**
     * Executes the job's work under the lock
     */
    @Override
    public final void execute()
        throws JobException
    {
        synchronized (lock)
        {
            doWork();
        }
    }

    /**
     * @return Unique identifier for the job
     */
    @Override
    public final String getId()
    {
        return id;
    }

    /**
     * @return {@code true} if the job is started
     */
    @Override
    public final boolean isStarted()
    {
        return state == JobState.Started;
    }

    /**
     * @return {@code true} if execution of the job is eligible to start
     */
    @Override
    public final synchronized boolean isReady()
    {
        // Not interested if the object is already started.
        if (isStarted())
        {
            return false;
        }

        return shouldRun();
    }

    /**
     * @return {@code true} if the job is completed
     */
    @Override
    public final boolean isCompleted()
    {
        return state == JobState.Completed;
    }

    /**
     * Starts a job if the job is not started or completed
     */
    @Override
    public final synchronized void start()
    {
        // Do not allow starting if the job is started or completed
        if (!isPending()
            && !isCompleted())
        {
            return;
        }

        // Record the start time for this job for later read
        startTime = TimeUtils.currentTimeMillis();

        if (!shouldRun())
        {
            // Nothing to do
            finish(true);
            return;
        }

        // Job was completed previously so reset it first
        if (isCompleted())
        {
            // A completed job is reset first so its attempts, retry delay and timer start fresh.
            cancel();
            // The reset cleared the start time, so it is recorded again
            startTime = TimeUtils.currentTimeMillis();
        }

        schedule(getInitialDelay());
    }

    /**
     * Cancels the job's task handle
     */
    public final void cancelHandle()
    {
        handle.cancel();
    }
}
