package app.identity;

import androidx.annotation.NonNull;

import app.attribution.Startable;
import app.json.JsonMap;

/**
 * The tracker's identity side: started once, told when privacy flags change, and merging what
 * the app reports about its state and the device.
 */
public interface IdentityListener
        extends Startable
{
    /**
     * Copies the privacy flags into the SDK state.
     */
    void syncPrivacyFlags();

    /**
     * Told after the privacy flags changed.
     */
    void onPrivacyChanged();

    /**
     * Merges the given values into the stored state data.
     */
    void mergeState(@NonNull JsonMap map);

    /**
     * Merges the given values into the stored device state.
     */
    void updateDeviceState(@NonNull JsonMap deviceData);
}
