/*
 * Creates a CrashReportImpl that holds the context, target url, device id, failing thread and
 * throwable; install source and sdk version are set afterwards and start empty.
 */
package app.crash;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Builds crash reports.
 */
public final class CrashReportFactory
{
    @NonNull
    public static CrashReport create(@NonNull final Context context,
                                     @NonNull final Uri url,
                                     @NonNull final String deviceId,
                                     @NonNull final Thread thread,
                                     @NonNull final Throwable throwable)
    {
        return new CrashReportImpl(context, url, deviceId, thread, throwable);
    }
}
