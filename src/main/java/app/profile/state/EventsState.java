package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.event.EventRecord;
import app.json.JsonArrayView;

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

	/**
	 * The stored kvinit answer, its defaults when none is stored.
	 */
	@NonNull
	default EventRecord getKvinitResponse()
	{
		return getLastEvent();
	}

	/**
	 * Same as {@link #getKvinitResponse()}.
	 */
	@NonNull
	default EventRecord getResponse()
	{
		return getLastEvent();
	}

	/**
	 * The init urls to rotate through, null when none.
	 */
	@Nullable
	JsonArrayView getRotationUrl();

	void setRotationUrl(
			@Nullable final JsonArrayView rotationUrls);

	long getRotationUrlDate();

	void setRotationUrlDate(
			final long rotationUrlDate);

	int getRotationUrlIndex();

	void setRotationUrlIndex(
			final int rotationUrlIndex);

	void setRotationUrlRotated(
			final boolean rotationUrlRotated);

	/**
	 * Sticky launch time in milliseconds.
	 */
	long getLaunchTime();
}
