package app.install.job;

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
 * Sends an install update when watched install state changed or when forced.
 */
public final class InstallUpdateJob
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
    public final boolean forceUpdate;

    /**
     * An update sent only when watched install state changed.
     */
    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager)
    {
        return new InstallUpdateJob(callback, profile, config, sdkState, sessionManager, false);
    }

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             final boolean forceUpdate)
    {
        return new InstallUpdateJob(callback, profile, config, sdkState, sessionManager, forceUpdate);
    }

    public InstallUpdateJob(@NonNull final JobCallback callback,
                            @NonNull final ProfileAccess profile,
                            @NonNull final TrackerSettings config,
                            @NonNull final SdkState sdkState,
                            @NonNull final SessionManager sessionManager,
                          final boolean forceUpdate)
    {
        super("JobUpdateInstall", config.getTaskExecutor(), CustomTabLauncher.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.sessionManager = sessionManager;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): ready when installed and (forced or watched state changed).
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): send an Endpoint.Update payload with the changed values; store them as sent.
    }
}
