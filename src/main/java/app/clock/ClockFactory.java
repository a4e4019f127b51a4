package app.clock;

import androidx.annotation.NonNull;

/**
 * Builds the tracker's clock.
 */
public final class ClockFactory
{
    @NonNull
    public static Clock create()
    {
        // Each call builds a new clock whose offset is 0.
        return new ClockImpl();
    }
}
