package app.deviceinfo;

import androidx.annotation.NonNull;

import app.job.AbstractJob;
import app.job.CustomTabLauncher;
import app.job.Job;
import app.job.JobCallback;
import app.profile.state.ProfileAccess;
import app.tracker.controller.TrackerSettings;

/**
 * Gathers the device facts the payloads carry into the session state.
 */
public final class DeviceInfoJob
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
        return new DeviceInfoJob(callback, profile, config);
    }

    public DeviceInfoJob(@NonNull final JobCallback callback,
                         @NonNull final ProfileAccess profile,
                         @NonNull final TrackerSettings config)
    {
        super("JobDeviceInfo", config.getTaskExecutor(), CustomTabLauncher.Worker, callback);
        this.profile = profile;
        this.config = config;
    }

    @Override
    public boolean shouldRun()
    {
        // TODO(issue 6): ready while the stored device info is missing or stale.
        return true;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // TODO(issue 6): gather the device facts (model, os, screen, locale, ...) into
        //  profile.getSessionState().setDeviceInfo(JsonMap).
    }
}
