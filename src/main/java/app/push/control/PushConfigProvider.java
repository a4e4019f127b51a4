/*
 * Interface exposing only the Dispatcher that push controllers are built on.
 */
package app.push.control;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

@SuppressWarnings("WeakerAccess")
public interface PushConfigProvider {

    @NonNull Dispatcher getDispatcher();
}
