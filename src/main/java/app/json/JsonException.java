/*
 * Declares a checked exception for JSON failures; each constructor passes its message, its cause,
 * or both straight to Exception.
 */
package app.json;

public final class JsonException
    extends Exception
{
    /// CONSTRUCTION AND LIFECYCLE ///

    public JsonException(String detailMessage)
    {
        super(detailMessage);
    }

    public JsonException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public JsonException(Throwable throwable)
    {
        super(throwable);
    }
}
