package app.install.referrer;

import androidx.annotation.NonNull;

import app.json.JsonMap;
import app.tracker.controller.InstallUpdater;

/**
 * Gathers the install referrer from the Play Store's referrer service. Where that service can't
 * be reached it records that the referrer was unavailable.
 */
public interface InstallReferrer
{
    /**
     * Starts gathering, once; listeners are told when it is done.
     */
    void retrieve();

    /**
     * @return True once gathering is done, with a referrer or with "unavailable".
     */
    boolean isGathered();

    /**
     * @return The referrer fields, or {"status": "unavailable"}; empty before gathering is done.
     */
    @NonNull
    JsonMap getData();

    /**
     * The listener is told updateInstall(false) when gathering is done.
     */
    void addListener(@NonNull InstallUpdater listener);
}
