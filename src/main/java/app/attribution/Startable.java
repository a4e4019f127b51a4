package app.attribution;

/**
 * A unit that can be started.
 */
public interface Startable
{
    /**
     * Called to start this unit.
     */
    void start();
}
