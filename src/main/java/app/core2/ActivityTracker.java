package app.core2;

public class ActivityTracker {

    /**
     * Whether activity tracking is on; AdManager.showAd turns it off.
     */
    public static volatile boolean enabled = true;

    /**
     * The field is volatile, so other threads see the change at once.
     */
    public static void setEnabled(boolean enabled) {
        ActivityTracker.enabled = enabled;
    }
}
