package app.component;

/**
 * Told when a component has loaded.
 */
public interface ComponentListener
{
    /**
     * Called on the main thread once the component has loaded, whatever kind of component it is.
     */
    void onProfileLoaded();
}
