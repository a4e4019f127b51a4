package app.sdk.tracker.install.internal;

import androidx.annotation.NonNull;

import app.attribution.AttributionListener;

/**
 * Retrieves the install attribution for a listener.
 */
public interface InstallAttributionProvider
{
    /**
     * Queues a retrieval; the listener gets the attribution once it is there.
     */
    void requestAttribution(@NonNull AttributionListener listener);

    /**
     * Same as {@link #requestAttribution(AttributionListener)}.
     */
    default void requestInstallAttribution(@NonNull final AttributionListener listener)
    {
        // Only forwards, so an implementation overrides requestAttribution and both names then
        // behave the same.
        requestAttribution(listener);
    }
}
