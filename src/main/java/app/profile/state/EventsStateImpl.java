/*
 * Keeps event-sending settings, counters, init url rotation state, the first launch time and the
 * last kvinit answer in fields, and each setter also writes its value to the profile storage under
 * a fixed events.* key. load() fills every field from storage, with the same defaults the fields
 * start with, and stores a launch time when none exists. Every accessor is synchronized on the
 * instance, so a setter's field write and storage write are seen together by the other accessors.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.event.EventRecord;
import app.event.EventRecordImpl;
import app.json.JsonArrayView;
import app.storage.ProfileStorage;
import app.util.TimeUtils;

/**
 * Event-sending state and the stored kvinit answer over the profile storage.
 */
public final class EventsStateImpl
		implements EventsState
{
	/**
	 * Storage keys. Renaming one makes load miss values stored under the old key, which then fall
	 * back to their defaults.
	 */
	public static final String KEY_ENABLED = "events.enabled";
	public static final String KEY_BATCH_SIZE = "events.batch_size";
	public static final String KEY_FLUSHING = "events.flushing";
	public static final String KEY_LAST_TIME = "events.last_time";
	public static final String KEY_LAST_FLUSH_TIME = "events.last_flush_time";
	public static final String KEY_RETRY_COUNT = "events.retry_count";
	public static final String KEY_EVENT_COUNT = "events.event_count";
	public static final String KEY_ROTATION_URL = "events.rotation_url";
	public static final String KEY_ROTATION_URL_DATE = "events.rotation_url_date";
	public static final String KEY_ROTATION_URL_INDEX = "events.rotation_url_index";
	public static final String KEY_ROTATION_URL_ROTATED = "events.rotation_url_rotated";
	public static final String KEY_LAUNCH_TIME = "events.launch_time";

	@NonNull
	public final ProfileStorage storage;
	/**
	 * The field defaults match the defaults load uses for missing keys, so an unloaded instance
	 * reads the same as one loaded from empty storage.
	 */
	public boolean enabled = true;
	public int batchSize = 0;
	public boolean flushing = false;
	public long lastTime = 0L;
	public long lastFlushTime = 0L;
	public int retryCount = 0;
	public int eventCount = 0;
	@Nullable
	public JsonArrayView rotationUrl = null;
	public long rotationUrlDate = 0L;
	public int rotationUrlIndex = -1;
	public boolean rotationUrlRotated = false;
	public long launchTime = 0L;

	public EventsStateImpl(
			@NonNull final ProfileStorage storage)
	{
		this.storage = storage;
	}

	@Override
	public synchronized void load()
	{
		enabled = storage.getBoolean(KEY_ENABLED, true);
		batchSize = storage.getInt(KEY_BATCH_SIZE, 0);
		flushing = storage.getBoolean(KEY_FLUSHING, false);
		lastTime = storage.getLong(KEY_LAST_TIME, 0L);
		lastFlushTime = storage.getLong(KEY_LAST_FLUSH_TIME, 0L);
		retryCount = storage.getInt(KEY_RETRY_COUNT, 0);
		eventCount = storage.getInt(KEY_EVENT_COUNT, 0);
		rotationUrl = storage.getJsonArray(KEY_ROTATION_URL);
		rotationUrlDate = storage.getLong(KEY_ROTATION_URL_DATE, 0L);
		rotationUrlIndex = storage.getInt(KEY_ROTATION_URL_INDEX, -1);
		rotationUrlRotated = storage.getBoolean(KEY_ROTATION_URL_ROTATED, false);
		launchTime = storage.getLong(KEY_LAUNCH_TIME, 0L);
		// The launch time sticks from the first launch on.
		if (launchTime <= 0) {
			// Goes through setLaunchTime so the time is also stored. Later loads read it back and
			// skip this branch: a first load at 1000 ms stores 1000, and every later load keeps
			// 1000.
			setLaunchTime(TimeUtils.currentTimeMillis());
		}
		// A missing map yields null, and EventRecordImpl.build(null) gives the default record, so
		// lastEvent is non-null after load.
		lastEvent = EventRecordImpl.build(storage.getJsonMap(KEY_LAST_EVENT));
	}

	@Override
	public synchronized boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public synchronized void setEnabled(
			final boolean enabled)
	{
		this.enabled = enabled;
		storage.setBoolean(KEY_ENABLED, this.enabled);
	}

	@Override
	public synchronized void setBatchSize(
			final int batchSize)
	{
		this.batchSize = batchSize;
		storage.setInt(KEY_BATCH_SIZE, this.batchSize);
	}

	@Override
	public synchronized boolean isFlushing()
	{
		return flushing;
	}

	@Override
	public synchronized void setFlushing(
			final boolean flushing)
	{
		this.flushing = flushing;
		storage.setBoolean(KEY_FLUSHING, this.flushing);
	}

	@Override
	public synchronized long getLastTime()
	{
		return lastTime;
	}

	@Override
	public synchronized void setLastTime(
			final long lastTime)
	{
		this.lastTime = lastTime;
		storage.setLong(KEY_LAST_TIME, this.lastTime);
	}

	@Override
	public synchronized void setLastFlushTime(
			final long lastFlushTime)
	{
		this.lastFlushTime = lastFlushTime;
		storage.setLong(KEY_LAST_FLUSH_TIME, this.lastFlushTime);
	}

	@Override
	public synchronized int getRetryCount()
	{
		return retryCount;
	}

	@Override
	public synchronized void setRetryCount(
			final int retryCount)
	{
		this.retryCount = retryCount;
		storage.setInt(KEY_RETRY_COUNT, this.retryCount);
	}

	@Override
	public synchronized int getEventCount()
	{
		return eventCount;
	}

	@Nullable
	@Override
	public synchronized JsonArrayView getRotationUrl()
	{
		return rotationUrl;
	}

	@Override
	public synchronized void setRotationUrl(
			@Nullable final JsonArrayView rotationUrl)
	{
		this.rotationUrl = rotationUrl;
		storage.setJsonArray(KEY_ROTATION_URL, this.rotationUrl);
	}

	@Override
	public synchronized long getRotationUrlDate()
	{
		return rotationUrlDate;
	}

	@Override
	public synchronized void setRotationUrlDate(
			final long rotationUrlDate)
	{
		this.rotationUrlDate = rotationUrlDate;
		storage.setLong(KEY_ROTATION_URL_DATE, this.rotationUrlDate);
	}

	@Override
	public synchronized int getRotationUrlIndex()
	{
		return rotationUrlIndex;
	}

	@Override
	public synchronized void setRotationUrlIndex(
			final int rotationUrlIndex)
	{
		this.rotationUrlIndex = rotationUrlIndex;
		storage.setInt(KEY_ROTATION_URL_INDEX, this.rotationUrlIndex);
	}

	@Override
	public synchronized void setRotationUrlRotated(
			final boolean rotationUrlRotated)
	{
		this.rotationUrlRotated = rotationUrlRotated;
		storage.setBoolean(KEY_ROTATION_URL_ROTATED, this.rotationUrlRotated);
	}

	@Override
	public synchronized long getLaunchTime()
	{
		return launchTime;
	}

	public synchronized void setLaunchTime(
			final long launchTime)
	{
		this.launchTime = launchTime;
		storage.setLong(KEY_LAUNCH_TIME, this.launchTime);
	}

	public static final String KEY_LAST_EVENT = "events.last_event";

	/**
	 * Starts as the default record, so getLastEvent has a value even before load runs.
	 */
	@NonNull
	public EventRecord lastEvent = EventRecordImpl.build(null);

	/**
	 * The kvinit answer; its defaults when none is stored.
	 */
	@NonNull
	@Override
	public synchronized EventRecord getLastEvent()
	{
		return lastEvent;
	}

	@Override
	public synchronized void setLastEvent(
			@Nullable final EventRecord eventRecord)
	{
		// A null record becomes the default record in memory but is stored as a null map. The next
		// load turns that back into the same default record.
		this.lastEvent = eventRecord != null ? eventRecord : EventRecordImpl.build(null);
		storage.setJsonMap(KEY_LAST_EVENT, eventRecord != null ? eventRecord.toJson() : null);
	}
}
