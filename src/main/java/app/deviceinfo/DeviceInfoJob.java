/*
 * Keeps the session state's stored device facts current. shouldRun gathers a fresh snapshot and
 * compares it with the stored one; doWork gathers again and stores the result. The job runs on the
 * worker queue with no initial delay, and the only state it shares is the profile's session state.
 */
package app.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.profile.state.ProfileAccess;
import app.tracker.controller.TrackerSettings;
import app.util.SystemServices;

import java.util.Locale;
import java.util.TimeZone;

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
        super("JobDeviceInfo", config.getTaskExecutor(), TaskQueue.Worker, callback);
        this.profile = profile;
        this.config = config;
    }

    /**
     * Ready while no device info is stored or the stored one no longer matches the device (an app
     * or system update, a new locale).
     */
    @Override
    public boolean shouldRun()
    {
        final JsonMap stored = profile.getSessionState().getDeviceInfo();
        // The maps are compared by their string form, so any value that differs makes the job run;
        // with nothing stored it runs as well.
        return stored == null || !stored.toString().equals(gather(config.getContext()).toString());
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // Gathers anew rather than reusing the snapshot from shouldRun, so the stored map reflects
        // the device at the time of the run.
        profile.getSessionState().setDeviceInfo(gather(config.getContext()));
    }

    /**
     * @return The device facts the payloads carry.
     */
    @NonNull
    public static JsonMap gather(@NonNull final Context context)
    {
        final JsonMap info = JsonMapImpl.newEmpty();
        final DisplayMetrics metrics = SystemServices.getDisplayMetrics(context);
        info.putString("device", Build.MANUFACTURER + " " + Build.MODEL);
        info.putString("os_version", "Android " + Build.VERSION.RELEASE);
        info.putInt("api_level", Build.VERSION.SDK_INT);
        info.putInt("screen_width", metrics.widthPixels);
        info.putInt("screen_height", metrics.heightPixels);
        info.putInt("screen_dpi", metrics.densityDpi);
        info.putString("locale", Locale.getDefault().toString());
        info.putString("timezone", TimeZone.getDefault().getID());
        info.putString("package", context.getPackageName());
        // Any failure looking up this app's own package info stores "unavailable" instead of
        // failing the whole gather.
        try {
            info.putString("app_version", context.getPackageManager()
                                                 .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            info.putString("app_version", "unavailable");
        }
        return info;
    }
}
