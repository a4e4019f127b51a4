package app.lifecycle;

/**
 * Told when the tracker becomes active (sending) or inactive (asleep).
 */
public interface LifecycleListener
{
    /**
     * True while the tracker sends, false while it is asleep.
     */
    void setActive(boolean active);
}
