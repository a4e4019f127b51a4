/*
 * Declares what other components read from the profile: six queues and six state views, each
 * getter marked non-null, plus one alias for the clicks queue.
 */
package app.profile.state;

import androidx.annotation.NonNull;
import app.component.ComponentApi;
import app.queue.Queue;

public interface ProfileAccess
		extends ComponentApi
{
	@NonNull
	Queue getEventsQueue();

	@NonNull
	SessionState getSessionState();

	@NonNull
	Queue getIdentityLinkQueue();

	@NonNull
	Queue getSessionQueue();

	@NonNull
	Queue getClicksQueue();

	@NonNull
	Queue getUpdatesQueue();

	@NonNull
	Queue getTokenQueue();

	@NonNull
	LinkState getLinkState();

	@NonNull
	InstallState getInstallState();

	@NonNull
	EventsState getEventsState();

	@NonNull
	TokenState getTokenState();

	@NonNull
	IdentityState getIdentityState();

	/**
	 * Same as {@link #getClicksQueue()}.
	 */
	@NonNull
	default Queue getClickQueue()
	{
		// Both names return the same queue, so implementers override only getClicksQueue.
		return getClicksQueue();
	}
}
