package app.consent;

/**
 * Told whether tracking may go on under the current consent flags.
 */
public interface ConsentObserver
{
    /**
     * @param enabled True when tracking may go on.
     */
    void applyConsent(boolean enabled);
}
