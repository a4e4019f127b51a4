package app.token;

import androidx.annotation.NonNull;

import app.json.JsonMap;

/**
 * The install attribution as the deeplink job reads it from the identity state.
 */
public interface TokenApi
{
    /**
     * @return True once the install attribution was retrieved from the backend.
     */
    boolean isRetrieved();

    /**
     * @return True for a first install, false for a reinstall.
     */
    boolean isFirstInstall();

    /**
     * @return The attribution data, empty when none.
     */
    @NonNull
    JsonMap getData();
}
