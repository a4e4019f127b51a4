/*
 * Push operations a job controller offers: toggle push, report an opened message by id, set the
 * token.
 */
package app.push.job;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public interface PushJobActions {

    void setPushEnabled(boolean enable);

    void dispatchPushOpened(@NonNull String message, @NonNull String messageId);

    void setPushToken(@NonNull String token);
}
