package app.kvinit;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.CustomTabLauncher;
import app.job.Job;
import app.job.JobCallback;
import app.profile.state.ProfileAccess;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;

/**
 * Sends kvinit and stores its answer.
 */
public final class KvinitJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @NonNull
    public final SessionManager sessionManager;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager)
    {
        return new KvinitJob(callback, profile, config, sdkState, sessionManager);
    }

    public KvinitJob(@NonNull final JobCallback callback,
                     @NonNull final ProfileAccess profile,
                     @NonNull final TrackerSettings config,
                     @NonNull final SdkState sdkState,
                     @NonNull final SessionManager sessionManager)
    {
        super("JobKvinit", config.getTaskExecutor(), CustomTabLauncher.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.sessionManager = sessionManager;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): ready when no kvinit answer is stored or the stored one is older than
        //  getTiming().getRefreshMinimumMillis().
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): send an Endpoint.Init payload; on success store the answer (EventsState.setLastEvent(EventRecordImpl.build(json)),
        //  its time, the rotation state); on failure retryAfter(the retry waterfall of the attempt).
    }
}
