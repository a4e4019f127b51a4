/*
 * Contract for objects that take a PushDispatchController through setController.
 */
package app.push.dispatch;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public interface PushDispatchAware {

    void setController(@NonNull PushDispatchController controller);
}
