/*
 * A job whose only work is a wait. Its first attempt marks itself scheduled and calls
 * rescheduleAfter with the retry wait from the stored kvinit answer. It runs on the Worker queue
 * and shouldRun is always true, so only the attempt count decides what doWork does.
 */
package app.job;

import androidx.annotation.NonNull;

import app.clock.Clock;
import app.deeplink.gate.SdkState;
import app.profile.state.ProfileAccess;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;

/**
 * The wait that tryStartKvinit arms while kvinit is not ready.
 */
public final class RetryTimer
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             @NonNull final Clock clock)
    {
        return new RetryTimer(callback, profile, config, sdkState, sessionManager, clock);
    }

    public RetryTimer(@NonNull final JobCallback callback,
                      @NonNull final ProfileAccess profile,
                      @NonNull final TrackerSettings config,
                      @NonNull final SdkState sdkState,
                      @NonNull final SessionManager sessionManager,
                      @NonNull final Clock clock)
    {
        super("JobRetryTimer", config.getTaskExecutor(), TaskQueue.Worker, callback);
        this.profile = profile;
    }

    @Override
    public boolean shouldRun()
    {
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    /**
     * The first attempt arms the wait (the stored kvinit answer's retry wait) and the attempt
     * after it completes the job.
     */
    @Override
    public void doWork()
    {
        // Attempts are counted from one, so any count above one means the wait has already been
        // armed once.
        if (getAttempts() > 1) {
            return;
        }
        markScheduled();
        // The wait length is read when the timer runs, so a newer stored kvinit answer changes it.
        rescheduleAfter(profile.getEventsState().getKvinitResponse().getTiming().getRetryWaitMillis());
    }
}
