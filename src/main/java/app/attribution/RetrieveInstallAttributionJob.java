package app.attribution;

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
 * Gets the install attribution from the backend, stores it and hands it to the listener.
 */
public final class RetrieveInstallAttributionJob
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
    public final AttributionListener listener;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             @NonNull final AttributionListener listener)
    {
        return new RetrieveInstallAttributionJob(callback, profile, config, sdkState, sessionManager, listener);
    }

    public RetrieveInstallAttributionJob(@NonNull final JobCallback callback,
                                         @NonNull final ProfileAccess profile,
                                         @NonNull final TrackerSettings config,
                                         @NonNull final SdkState sdkState,
                                         @NonNull final SessionManager sessionManager,
                                         @NonNull final AttributionListener listener)
    {
        super("JobRetrieveInstallAttribution", config.getTaskExecutor(), CustomTabLauncher.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.sessionManager = sessionManager;
        this.listener = listener;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): always; a stored retrieved attribution is handed on without a request.
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): send an Endpoint.GetAttribution payload, store InstallAttributionResponse (IdentityState.setInstallRecord),
        //  hand it to listener.onAttribution on the main thread.
    }
}
