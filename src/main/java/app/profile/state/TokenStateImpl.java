package app.profile.state;

import androidx.annotation.NonNull;
import app.storage.ProfileStorage;

/**
 * Token state over the profile storage.
 */
public final class TokenStateImpl
		implements TokenState
{
	/**
	 * Takes the storage like the other states but keeps nothing from it.
	 */
	public TokenStateImpl(
			@NonNull final ProfileStorage storage)
	{
	}

	@Override
	public synchronized void load()
	{
		// Nothing is stored in the token state.
	}
}
