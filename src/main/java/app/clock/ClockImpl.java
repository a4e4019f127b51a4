/*
 * Adds the server offset, zero until setOffset runs, to the device time on every currentTimeMillis
 * call.
 */
package app.clock;

import app.util.TimeUtils;

/**
 * The device clock plus the server offset.
 */
public final class ClockImpl
        implements Clock
{
    public volatile long offsetMillis = 0L;

    @Override
    public void setOffset(final long offsetMillis) {this.offsetMillis = offsetMillis;}

    @Override
    public long currentTimeMillis() {return TimeUtils.currentTimeMillis() + offsetMillis;}
}
