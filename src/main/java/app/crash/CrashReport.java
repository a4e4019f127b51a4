package app.crash;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

/**
 * A report of an uncaught error, sent to the internal logging endpoint.
 */
public interface CrashReport
{
    /**
     * Sent as "install_source"; it is empty until set.
     */
    void setInstallSource(@NonNull String installSource);

    /**
     * Sent as "sdk_version"; it is empty until set.
     */
    void setSdkVersion(@NonNull String sdkVersion);

    /**
     * Sends the report through the given dispatcher.
     */
    void send(@NonNull Dispatcher dispatcher);
}
