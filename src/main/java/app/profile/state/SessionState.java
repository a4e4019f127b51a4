package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.json.JsonArrayApi;
import app.json.JsonMapApi;

/**
 * Persisted session state, loaded from the shared profile storage.
 */
public interface SessionState
		extends StateBase
{
	boolean isEnabled();

	void setSessionToken(
			@Nullable final String sessionToken);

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
	JsonArrayApi getDataSource();

	@NonNull
	JsonMapApi getSessionData();

	void setSessionData(
			@NonNull final JsonMapApi sessionData);
}
