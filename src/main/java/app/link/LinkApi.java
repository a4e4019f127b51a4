package app.link;

/**
 * An identity link record kept in the identity state.
 */
public interface LinkApi
{
}
