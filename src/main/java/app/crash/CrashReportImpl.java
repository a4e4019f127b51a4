package app.crash;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

/**
 * A crash report built from the thread and the throwable.
 */
public final class CrashReportImpl
        implements CrashReport
{
    @NonNull
    public final Context context;
    @NonNull
    public final Uri url;
    @NonNull
    public final String deviceId;
    @NonNull
    public final Thread thread;
    @NonNull
    public final Throwable throwable;
    @NonNull
    public String installSource = "";
    @NonNull
    public String sdkVersion = "";

    public CrashReportImpl(@NonNull final Context context,
                           @NonNull final Uri url,
                           @NonNull final String deviceId,
                           @NonNull final Thread thread,
                           @NonNull final Throwable throwable)
    {
        this.context = context;
        this.url = url;
        this.deviceId = deviceId;
        this.thread = thread;
        this.throwable = throwable;
    }

    @Override
    public void setInstallSource(@NonNull final String installSource) {this.installSource = installSource;}

    @Override
    public void setSdkVersion(@NonNull final String sdkVersion) {this.sdkVersion = sdkVersion;}

    @Override
    public void setDispatcher(@NonNull final Dispatcher dispatcher)
    {
        // TODO(issue 5): build the report JSON (device id, thread name, throwable and stack, install
        //  source, sdk version) and POST it to url through dispatcher.executeInBackground.
    }
}
