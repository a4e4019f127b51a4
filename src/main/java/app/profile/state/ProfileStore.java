/*
 * Holds the profile: one shared storage, six state views built over it, and six queues, all handed
 * out through the ProfileAccess getters. initialize first builds every piece in locals. Then,
 * while holding a lock on the instance, it publishes the storage and queues, loads each state, and
 * restores earlier states only when the loaded install state reports an install. Each getter calls
 * waitForReady(5000) and then reads its field under the same lock, so once initialize has run a
 * caller sees the values it stored there.
 */
package app.profile.state;

import android.content.Context;
import androidx.annotation.NonNull;
import app.component.ComponentBase;
import app.dispatch.Dispatcher;
import app.queue.Queue;
import app.queue.QueueFactory;
import app.storage.ProfileStorage;
import app.storage.ProfileStorageFactory;

/**
 * internal. Stores the SDK profile.
 */
public final class ProfileStore
		extends ComponentBase
		implements ProfileAccess
{
	/**
	 * Set once at construction and passed to the install and link states and to the restore step.
	 */
	public final long startMillis;

	/**
	 * Assigned only in initialize, so until it runs this field and the other reference fields
	 * below hold null despite the non-null mark.
	 */
	@NonNull
	public InstallState installState;

	@NonNull
	public EventsState eventsState;

	@NonNull
	public TokenState tokenState;

	@NonNull
	public SessionState sessionState;

	@NonNull
	public IdentityState identityState;

	@NonNull
	public LinkState linkState;

	@NonNull
	public ProfileStorage profileStorage;

	@NonNull
	public Queue eventsQueue;

	@NonNull
	public Queue updatesQueue;

	@NonNull
	public Queue identityLinkQueue;

	@NonNull
	public Queue tokenQueue;

	@NonNull
	public Queue sessionQueue;

	@NonNull
	public Queue clicksQueue;

	/**
	 * Returns the interface type, so callers get only the getters and not the public fields.
	 */
	public static ProfileAccess create(
			@NonNull final Context context,
			@NonNull final Dispatcher dispatcher,
			final long startMillis)
	{
		return new ProfileStore(context, dispatcher, startMillis);
	}

	public ProfileStore(
			@NonNull final Context context,
			@NonNull final Dispatcher dispatcher,
			final long startMillis)
	{
		super(context, dispatcher);

		this.startMillis = startMillis;
	}

	@NonNull
	@Override
	public Queue getEventsQueue()
	{
		// The lock below pairs with the one in initialize, so the read sees the queue assigned
		// there rather than a stale null.
		waitForReady(5000);

		synchronized (this) {
			return this.eventsQueue;
		}
	}

	@NonNull
	@Override
	public SessionState getSessionState()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.sessionState;
		}
	}

	@NonNull
	@Override
	public Queue getIdentityLinkQueue()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.identityLinkQueue;
		}
	}

	@NonNull
	@Override
	public Queue getSessionQueue()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.sessionQueue;
		}
	}

	@NonNull
	@Override
	public Queue getClicksQueue()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.clicksQueue;
		}
	}

	@NonNull
	@Override
	public Queue getUpdatesQueue()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.updatesQueue;
		}
	}

	@NonNull
	@Override
	public Queue getTokenQueue()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.tokenQueue;
		}
	}

	@NonNull
	@Override
	public LinkState getLinkState()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.linkState;
		}
	}

	@NonNull
	@Override
	public InstallState getInstallState()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.installState;
		}
	}

	@NonNull
	@Override
	public EventsState getEventsState()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.eventsState;
		}
	}

	@NonNull
	@Override
	public TokenState getTokenState()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.tokenState;
		}
	}

	@NonNull
	@Override
	public IdentityState getIdentityState()
	{
		waitForReady(5000);

		synchronized (this) {
			return this.identityState;
		}
	}

	@Override
	public void initialize()
	{
		// Storage to use.
		final ProfileStorage profileStorage =
				ProfileStorageFactory.build(
						context, dispatcher, "com.kochava.tracker.tracker.profile");

		// Queue for storing events.
		final Queue eventsQueue =
				QueueFactory.build(
						context, dispatcher,
						"com.kochava.tracker.tracker.profile.events_queue", 100);

		// Queue for storing updates.
		final Queue updatesQueue =
				QueueFactory.build(
						context, dispatcher,
						"com.kochava.tracker.tracker.profile.updates_queue", 100);

		// Queue for storing identitylink.
		final Queue identityLinkQueue =
				QueueFactory.build(
						context, dispatcher,
						"com.kochava.tracker.tracker.profile.identitylink_queue", 100);

		// Queue for storing tokens.
		final Queue tokenQueue =
				QueueFactory.build(
						context, dispatcher,
						"com.kochava.tracker.tracker.profile.token_queue", 100);

		// Queue for storing sessions.
		final Queue sessionQueue =
				QueueFactory.build(
						context, dispatcher,
						"com.kochava.tracker.tracker.profile.session_queue", 100);

		// Queue for storing clicks.
		final Queue clicksQueue =
				QueueFactory.build(
						context, dispatcher,
						"com.kochava.tracker.tracker.profile.clicks_queue", 100);

		// Create api for each key state.
		this.installState = new InstallStateImpl(
				profileStorage,
				startMillis);

		// Every state is built over the same profileStorage instance; only the install and link
		// states also take startMillis.
		this.eventsState = new EventsStateImpl(profileStorage);

		this.identityState = new IdentityStateImpl(profileStorage);

		this.tokenState = new TokenStateImpl(profileStorage);

		this.sessionState = new SessionStateImpl(profileStorage);

		this.linkState = new LinkStateImpl(profileStorage,
				startMillis);

		// Load states.
		synchronized (this) {
			// Storage and queues become visible in the same locked block as the loads, so a getter
			// that takes this lock cannot observe them assigned with the states still unloaded.
			this.profileStorage = profileStorage;

			this.eventsQueue = eventsQueue;
			this.updatesQueue = updatesQueue;
			this.identityLinkQueue = identityLinkQueue;
			this.tokenQueue = tokenQueue;
			this.sessionQueue = sessionQueue;
			this.clicksQueue = clicksQueue;

			// Loads run before the isInstalled check below, so the check reads stored values and
			// not a state that was never loaded.
			this.installState.load();
			this.eventsState.load();
			this.identityState.load();
			this.tokenState.load();
			this.sessionState.load();
			this.linkState.load();

			// Only when already installed, pass the loaded states on.
			if (this.installState.isInstalled()) {
				// Only the install, identity and session states are passed on; the events, token
				// and link states stay as loaded.
				AppCandidate.restore(
						context,
						startMillis,
						this.installState,
						this.identityState,
						this.sessionState);
			}
		}
	}
}
