package app.deeplink.task;

import app.deeplink.result.DeeplinkListener;

/**
 * Schedules a deeplink job through the pipeline.
 */
public interface DeeplinkScheduler
{
    /**
     * Adds a deeplink job to the pipeline.
     *
     * @param rawDeeplink    The deeplink to process.
     * @param timeoutSeconds The timeout to process the deeplink.
     * @param listener       The listener to provide the deeplink to.
     */
    void schedule(String rawDeeplink, long timeoutSeconds, DeeplinkListener listener);
}
