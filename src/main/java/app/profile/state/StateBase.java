package app.profile.state;

/**
 * A state of the profile, loaded from the shared profile storage.
 */
public interface StateBase
{
	/**
	 * Reads the stored values. Called once, by the profile store, under its lock.
	 */
	void load();
}
