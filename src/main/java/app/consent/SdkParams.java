package app.consent;

import androidx.annotation.NonNull;

import app.identity.IdentityListener;

import java.util.List;

/**
 * Privacy flags by name and the privacy profiles they switch on. A profile is active while the
 * flag of its name is set.
 */
public interface SdkParams
{
    /**
     * @return The data points denied by the active profiles.
     */
    @NonNull
    List<String> getDeniedDataPoints();

    /**
     * @return False while an active profile holds all sending.
     */
    boolean getTrackingEnabled();

    /**
     * @return True while an active profile holds all sending.
     */
    boolean isSleeping();

    /**
     * The implementation keeps nothing; only the "_gdpr" flag turns the hold on.
     */
    void setGdprApplied(boolean applied);

    /**
     * Sets a flag; listeners are told when the combined state changed.
     */
    void setFlag(@NonNull String name, boolean value);

    /**
     * A profile with a name already in use replaces the earlier one, built-in profiles included.
     */
    void addProfile(@NonNull PrivacyProfile profile);

    /**
     * The listener is told syncPrivacyFlags() now, and syncPrivacyFlags() and onPrivacyChanged()
     * after a change.
     */
    void addListener(@NonNull IdentityListener listener);
}
