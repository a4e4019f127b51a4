/*
 * Adds dispatchEvent, which takes a JsonMap of event data, to the Dispatcher accessor from
 * PushConfigProvider.
 */
package app.push.dispatch;

import androidx.annotation.NonNull;

import app.json.JsonMap;
import app.push.control.PushConfigProvider;

@SuppressWarnings("WeakerAccess")
public interface PushDispatchController
        extends PushConfigProvider
{
    void dispatchEvent(@NonNull JsonMap data);
}
