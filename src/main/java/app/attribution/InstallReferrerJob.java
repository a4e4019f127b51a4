package app.attribution;

import androidx.annotation.NonNull;

import app.install.referrer.InstallReferrer;
import app.install.referrer.InstallReferrerFactory;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.profile.state.ProfileAccess;
import app.tracker.controller.InstallUpdater;
import app.tracker.controller.TrackerSettings;

/**
 * Asks the install referrer and stores what it got, or that it was unavailable.
 */
public final class InstallReferrerJob
        extends AbstractJob
        implements InstallUpdater
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final InstallReferrer installReferrer;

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
        super("JobInstallReferrer", config.getTaskExecutor(), TaskQueue.Worker, callback);
        this.profile = profile;
        this.installReferrer = InstallReferrerFactory.create(config.getContext(), config.getTaskExecutor());
        // Registers this job so the referrer calls updateInstall once gathering ends.
        installReferrer.addListener(this);
    }

    @Override
    public boolean shouldRun()
    {
        // Runs only while no referrer is stored; once one is stored, the job never runs again.
        return profile.getInstallState().getInstallReferrer() == null;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    /**
     * Stores the referrer once it was gathered; until then the job waits, started, for the
     * referrer to tell it.
     */
    @Override
    public void doWork()
    {
        if (installReferrer.isGathered()) {
            profile.getInstallState().setInstallReferrer(installReferrer.getData());
            return;
        }
        // Marked before asking, so a referrer that answers later restarts a job that is already
        // waiting.
        markScheduled();
        installReferrer.retrieve();
        // Gathered before this job was marked: it is not told again.
        if (installReferrer.isGathered()) {
            restartNow();
        }
    }

    /**
     * Told by the referrer when gathering is done.
     */
    @Override
    public void updateInstall(final boolean forceUpdate)
    {
        // The next doWork() finds the referrer gathered and stores its data.
        restartNow();
    }
}
