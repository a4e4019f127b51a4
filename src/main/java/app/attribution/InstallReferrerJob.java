package app.attribution;

import androidx.annotation.NonNull;

import app.job.AbstractJob;
import app.job.CustomTabLauncher;
import app.job.Job;
import app.job.JobCallback;
import app.profile.state.ProfileAccess;
import app.tracker.controller.TrackerSettings;

/**
 * Asks the install referrer and stores what it got, or that it was unavailable.
 */
public final class InstallReferrerJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config)
    {
        return new InstallReferrerJob(callback, profile, config);
    }

    public InstallReferrerJob(@NonNull final JobCallback callback,
                              @NonNull final ProfileAccess profile,
                              @NonNull final TrackerSettings config)
    {
        super("JobInstallReferrer", config.getTaskExecutor(), CustomTabLauncher.Worker, callback);
        this.profile = profile;
        this.config = config;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): ready while no referrer is stored.
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): InstallReferrer.retrieve() and wait (markScheduled/restart) until gathered, then store getData()
        //  (InstallState.setInstallReferrer). The job is not handed the InstallReferrer: take it from InstallReferrerFactory.
    }
}
