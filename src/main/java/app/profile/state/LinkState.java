package app.profile.state;

import androidx.annotation.NonNull;
import app.consent.ConsentState;

/**
 * Persisted consent (GDPR) state and the time it was answered.
 */
public interface LinkState
		extends StateBase
{
	/**
	 * State and timestamp are set by separate calls; neither one updates the other.
	 */
	void setGdprState(
			@NonNull final ConsentState gdprState);

	@NonNull
	ConsentState getGdprState();

	/**
	 * Time in milliseconds the state was set.
	 */
	void setGdprTimestamp(
			final long gdprTimestamp);

	long getGdprTimestamp();
}
