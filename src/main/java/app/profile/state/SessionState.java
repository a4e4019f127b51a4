package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.json.JsonArrayView;
import app.json.JsonMap;

/**
 * Persisted session state, loaded from the shared profile storage.
 */
public interface SessionState
		extends StateBase
{
	boolean isEnabled();

	void setSessionId(
			@Nullable final String sessionId);

	@Nullable
	String getSessionId();

	boolean isPaused();

	void setStarted(
			final boolean isStarted);

	void setEnabled(
			final boolean isEnabled);

	boolean isActive();

	/**
	 * Takes epoch-style milliseconds, like the start time the store passes to the other states.
	 */
	void setSessionStartMillis(
			final long startMillis);

	/**
	 * Never null, even when nothing has been stored.
	 */
	@NonNull
	JsonArrayView getDataSource();

	@NonNull
	JsonMap getSessionData();

	void setSessionData(
			@NonNull final JsonMap sessionData);

	/**
	 * The device facts the payloads carry, null before they were gathered.
	 */
	@Nullable
	JsonMap getDeviceInfo();

	void setDeviceInfo(
			@Nullable final JsonMap deviceInfo);

	/**
	 * The device state, kept as the session data.
	 */
	@NonNull
	default JsonMap getDeviceState()
	{
		return getSessionData();
	}

	default void setDeviceState(
			@NonNull final JsonMap deviceState)
	{
		setSessionData(deviceState);
	}

	/**
	 * The ids of the last push messages, kept as the data source; changed in place by the caller.
	 */
	@NonNull
	default JsonArrayView getPushIds()
	{
		return getDataSource();
	}
}
