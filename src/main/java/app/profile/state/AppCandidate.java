package app.profile.state;

import android.content.Context;
import androidx.annotation.NonNull;

/**
 * internal. Carries an install recorded by an earlier app run over into the loaded states.
 */
public final class AppCandidate
{
	/**
	 * Called by the profile store under its lock once the states have loaded and an install is
	 * recorded.
	 */
	public static void restore(
			@NonNull final Context context,
			final long startMillis,
			@NonNull final InstallState installState,
			@NonNull final IdentityState identityState,
			@NonNull final SessionState sessionState)
	{
		// TODO(issue 4): carry the earlier run's install over (install time into the identity
		//  state when it has none, ...) without double counting.
	}
}
