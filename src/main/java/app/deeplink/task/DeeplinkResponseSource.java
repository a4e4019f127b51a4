/*
 * Read-only view of a stored deeplink response as a JsonMap.
 */
package app.deeplink.task;

import app.json.JsonMap;

public interface DeeplinkResponseSource
{
    JsonMap getResponse();
}
