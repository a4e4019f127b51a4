package app.install.job;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.CustomTabLauncher;
import app.job.Job;
import app.job.JobCallback;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;

/**
 * Gathers the identities the install carries into the SDK state.
 */
public final class InstallIdentityJob
        extends AbstractJob
{
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @NonNull
    public final SessionManager sessionManager;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager)
    {
        return new InstallIdentityJob(callback, config, sdkState, sessionManager);
    }

    public InstallIdentityJob(@NonNull final JobCallback callback,
                              @NonNull final TrackerSettings config,
                              @NonNull final SdkState sdkState,
                              @NonNull final SessionManager sessionManager)
    {
        super("JobInstallIdentity", config.getTaskExecutor(), CustomTabLauncher.Worker, callback);
        this.config = config;
        this.sdkState = sdkState;
        this.sessionManager = sessionManager;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): ready until gathered once.
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): gather the identities (the identity package's shapes; unavailable ones recorded as such) into sdkState's params.
    }
}
