package app.install.job;

import androidx.annotation.NonNull;

import app.clock.Clock;
import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.CustomTabLauncher;
import app.job.Job;
import app.job.JobCallback;
import app.profile.state.ProfileAccess;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;

/**
 * Sends the install once and records it, so a restart does not send it again.
 */
public final class InstallJob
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
    public final Clock clock;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             @NonNull final Clock clock)
    {
        return new InstallJob(callback, profile, config, sdkState, sessionManager, clock);
    }

    public InstallJob(@NonNull final JobCallback callback,
                      @NonNull final ProfileAccess profile,
                      @NonNull final TrackerSettings config,
                      @NonNull final SdkState sdkState,
                      @NonNull final SessionManager sessionManager,
                      @NonNull final Clock clock)
    {
        super("JobInstall", config.getTaskExecutor(), CustomTabLauncher.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.sessionManager = sessionManager;
        this.clock = clock;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): ready while the install was not sent (IdentityState.isInstalled()).
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): send an Endpoint.Install payload; on success record install time (clock) and "installed"; else retryAfter.
    }
}
