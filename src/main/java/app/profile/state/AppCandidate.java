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
		// The install was sent by an earlier run: the identity state takes its time when it has
		// none, so the install is not sent, and counted, a second time. The launch was already
		// counted by load().
		if (identityState.getInstallTime() <= 0) {
			// A zero install time from the install state is copied as is; the identity then still
			// has none, and this runs again on the next restore.
			identityState.setInstallTime(installState.getInstallTime());
		}
	}
}
