/*
 * Contract for objects that take a PushJobController through setController.
 */
package app.push.job;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public interface PushJobAware {

    void setController(@NonNull PushJobController controller);
}
