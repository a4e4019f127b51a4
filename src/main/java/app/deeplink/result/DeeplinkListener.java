package app.deeplink.result;

/**
 * Receives the outcome of a deeplink job.
 */
public interface DeeplinkListener
{
    /**
     * Provides a result to the listener after the job completes.
     *
     * @param result       The result.
     */
    void onResult(DeeplinkResult result);
}
