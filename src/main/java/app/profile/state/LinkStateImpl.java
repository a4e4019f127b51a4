/*
 * Keeps the consent state and the time it was set, and each setter also writes its value to
 * profile storage under a link.* key. load() reads both back, with NOT_ANSWERED and 0 as the
 * defaults.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.consent.ConsentState;
import app.storage.ProfileStorage;

/**
 * Consent (GDPR) state over the profile storage.
 */
public final class LinkStateImpl
		implements LinkState
{
	public static final String KEY_GDPR_TIMESTAMP = "link.gdpr_timestamp";

	@NonNull
	public final ProfileStorage storage;
	public long gdprTimestamp = 0L;

	public LinkStateImpl(
			@NonNull final ProfileStorage storage,
			final long startMillis)
	{
		this.storage = storage;
	}

	@Override
	public synchronized void load()
	{
		gdprTimestamp = storage.getLong(KEY_GDPR_TIMESTAMP, 0L);
		// The state is stored by constant name and read back with valueOf. A stored name that
		// matches no ConsentState constant makes valueOf throw IllegalArgumentException.
		gdprState = ConsentState.valueOf(storage.getString(KEY_GDPR_STATE, ConsentState.NOT_ANSWERED.name()));
	}

	@Override
	public synchronized long getGdprTimestamp()
	{
		return gdprTimestamp;
	}

	@Override
	public synchronized void setGdprTimestamp(
			final long gdprTimestamp)
	{
		this.gdprTimestamp = gdprTimestamp;
		storage.setLong(KEY_GDPR_TIMESTAMP, this.gdprTimestamp);
	}

	public static final String KEY_GDPR_STATE = "link.gdpr_state";

	@NonNull
	public ConsentState gdprState = ConsentState.NOT_ANSWERED;

	@NonNull
	@Override
	public synchronized ConsentState getGdprState()
	{
		return gdprState;
	}

	@Override
	public synchronized void setGdprState(
			@NonNull final ConsentState gdprState)
	{
		this.gdprState = gdprState;
		// Stores name(), so load's valueOf returns the same constant.
		storage.setString(KEY_GDPR_STATE, gdprState.name());
	}
}
