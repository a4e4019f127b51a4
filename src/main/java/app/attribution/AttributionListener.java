package app.attribution;

/**
 * Receives attribution state updates.
 */
public interface AttributionListener
{
    /**
     * Provides the attribution state.
     *
     * @param state The current attribution state.
     */
    void onAttribution(AttributionSource state);
}
