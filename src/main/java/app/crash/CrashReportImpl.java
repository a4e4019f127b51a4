/*
 * Turns an uncaught error into a JSON report and sends it to the given url as an InternalLogging
 * payload. toJson records the thread name, the throwable's text, one string per stack frame, the
 * install source and the sdk version, which stay empty unless their setters ran before send. send
 * builds the report on the calling thread, so it captures the fields as they are at that moment.
 * Only the network send runs in the background.
 */
package app.crash;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;
import app.json.JsonArrayView;
import app.json.JsonArrayWrapper;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.network.Endpoint;
import app.util.TimeUtils;

import com.kochava.tracker.payload.internal.Payload;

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

    /**
     * Sends the report to the url in the background.
     */
    @Override
    public void send(@NonNull final Dispatcher dispatcher)
    {
        // Start time and install count are passed as zero, and the payload targets the report's
        // own url instead of a standard endpoint address.
        final Payload report = new Payload(Endpoint.InternalLogging, 0L, 0L, TimeUtils.currentTimeMillis(), url, toJson());
        // The device id is placed in the envelope, next to the report rather than inside it.
        report.envelope.putString("device_id", deviceId);
        dispatcher.executeInBackground(new Runnable() {
            @Override
            public void run() {report.send(context, 1, new long[0]);}
        });
    }

    /**
     * @return The report: thread, error, its stack, install source and sdk version.
     */
    @NonNull
    public JsonMap toJson()
    {
        final JsonArrayView stack = JsonArrayWrapper.empty();
        for (final StackTraceElement element : throwable.getStackTrace()) {
            stack.addString(element.toString(), true);
        }
        final JsonMap report = JsonMapImpl.newEmpty();
        report.putString("thread", thread.getName());
        report.putString("error", throwable.toString());
        report.putArray("stack", stack);
        report.putString("install_source", installSource);
        report.putString("sdk_version", sdkVersion);
        return report;
    }
}
