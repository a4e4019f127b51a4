package app.identity;

/**
 * A system identity record kept in the identity state.
 */
public interface IdentityRecord
{
}
