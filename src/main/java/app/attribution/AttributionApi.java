package app.attribution;

import androidx.annotation.NonNull;

import app.json.JsonMap;
import app.token.TokenApi;

/**
 * The install attribution record stored in the identity state.
 */
public interface AttributionApi
        extends TokenApi
{
    /**
     * @return The record as JSON, to store it.
     */
    @NonNull
    JsonMap toJson();
}
