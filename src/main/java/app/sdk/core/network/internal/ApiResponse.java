package app.sdk.core.network.internal;

import androidx.annotation.NonNull;

import app.json.JsonValue;

/**
 * The backend's answer to a payload.
 */
public interface ApiResponse
{
    /**
     * @return True for a 2xx answer whose body parsed.
     */
    boolean isSuccess();

    /**
     * @return The answer's body as JSON (an empty object when none).
     */
    @NonNull
    JsonValue getData();

    /**
     * @return The wait before the next attempt in milliseconds, -1 for no retry.
     */
    long getRetryDelayMillis();
}
