package app.profile.state;

import androidx.annotation.NonNull;
import app.component.ComponentApi;
import app.queue.Queue;

/**
 * Read-only view of the profile store. Implementations may block until the profile has loaded.
 */
public interface ProfileAccess
		extends ComponentApi
{
	/**
	 * Never null once the store's initialize() has run.
	 */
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
	 * Same as {@link #getInstallState()}.
	 */
	@NonNull
	default InstallState getMain()
	{
		return getInstallState();
	}

	/**
	 * Same as {@link #getInstallState()}; its launch count is the payloads' count.
	 */
	@NonNull
	default InstallState session()
	{
		return getInstallState();
	}

	/**
	 * Same as {@link #getEventsState()}.
	 */
	@NonNull
	default EventsState getInit()
	{
		return getEventsState();
	}

	/**
	 * Same as {@link #getEventsState()}.
	 */
	@NonNull
	default EventsState init()
	{
		return getEventsState();
	}

	/**
	 * Same as {@link #getIdentityState()}.
	 */
	@NonNull
	default IdentityState getInstall()
	{
		return getIdentityState();
	}

	/**
	 * Same as {@link #getIdentityState()}.
	 */
	@NonNull
	default IdentityState profile()
	{
		return getIdentityState();
	}

	/**
	 * Same as {@link #getClicksQueue()}.
	 */
	@NonNull
	default Queue getClickQueue()
	{
		return getClicksQueue();
	}

	/**
	 * Same as {@link #getTokenQueue()}.
	 */
	@NonNull
	default Queue queue()
	{
		return getTokenQueue();
	}
}
