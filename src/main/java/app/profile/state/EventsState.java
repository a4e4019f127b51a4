package app.profile.state;

import androidx.annotation.Nullable;
import app.event.EventRecord;

/**
 * Persisted event-sending state, loaded from the shared profile storage.
 */
public interface EventsState
		extends StateBase
{
	boolean isEnabled();

	void setBatchSize(
			final int batchSize);

	boolean isFlushing();

	/**
	 * Flushing flag kept alongside the retry count and last flush time.
	 */
	void setFlushing(
			final boolean isFlushing);

	void setEnabled(
			final boolean isEnabled);

	void setLastEvent(
			@Nullable final EventRecord eventRecord);

	@Nullable
	EventRecord getLastEvent();

	void setLastTime(
			final long lastTimeMillis);

	long getLastTime();

	void setLastFlushTime(
			final long flushMillis);

	void setRetryCount(
			final int retryCount);

	/**
	 * Pairs with setRetryCount(). Callers keep the count themselves.
	 */
	int getRetryCount();

	int getEventCount();
}
