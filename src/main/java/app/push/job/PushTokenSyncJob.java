package app.push.job;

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
 * Re-sends a push token that was stored but not yet sent.
 */
public final class PushTokenSyncJob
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
        return new PushTokenSyncJob(callback, profile, config, sdkState, sessionManager);
    }

    public PushTokenSyncJob(@NonNull final JobCallback callback,
                            @NonNull final ProfileAccess profile,
                            @NonNull final TrackerSettings config,
                            @NonNull final SdkState sdkState,
                            @NonNull final SessionManager sessionManager)
    {
        super("JobPushTokenSync", config.getTaskExecutor(), CustomTabLauncher.Worker, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.sessionManager = sessionManager;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): ready while a push token is stored and not sent (IdentityState.isPushTokenSent()).
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): queue a PushTokenAdd/PushTokenRemove payload for the stored token and record the sent time.
    }
}
