package app.update;

/**
 * An update record kept in the identity state.
 */
public interface UpdateRecord
{
}
