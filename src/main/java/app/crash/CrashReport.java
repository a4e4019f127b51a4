package app.crash;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

/**
 * A report of an uncaught error, sent to the internal logging endpoint.
 */
public interface CrashReport
{
    void setInstallSource(@NonNull String installSource);

    void setSdkVersion(@NonNull String sdkVersion);

    /**
     * Hands the report the dispatcher it is sent through; the report is sent then.
     */
    void setDispatcher(@NonNull Dispatcher dispatcher);
}
