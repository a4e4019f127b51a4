package app.clock;

/**
 * The tracker's clock: the device time corrected by the offset the server reports in kvinit.
 */
public interface Clock
{
    /**
     * Sets the offset added to the device time.
     *
     * @param offsetMillis The server offset in milliseconds.
     */
    void setOffset(long offsetMillis);

    /**
     * @return The corrected current time in milliseconds.
     */
    long currentTimeMillis();
}
