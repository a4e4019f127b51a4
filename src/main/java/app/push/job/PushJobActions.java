package app.push.job;

import androidx.annotation.NonNull;

/**
 * Operations the push job side exposes for changing push state and tokens.
 */
@SuppressWarnings("WeakerAccess")
public interface PushJobActions {

    void setPushEnabled(boolean enable);

    void saveToken(@NonNull String providerName, @NonNull String service);

    void removeToken(@NonNull String service);
}
