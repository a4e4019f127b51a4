package app.profile.state;

/**
 * Persisted token state, loaded from the shared profile storage.
 */
public interface TokenState
		extends StateBase
{
}
