/*
 * Marker type with no members for deeplink outcomes given to DeeplinkListener.
 */
package app.deeplink.result;

public interface DeeplinkResult
{
}
