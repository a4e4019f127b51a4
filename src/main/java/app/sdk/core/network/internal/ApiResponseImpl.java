/*
 * An immutable answer holding the success flag, the body and the retry delay, where -1 means no
 * retry. create is a factory that just calls the constructor.
 */
package app.sdk.core.network.internal;

import androidx.annotation.NonNull;

import app.json.JsonValue;

/**
 * A received answer.
 */
public final class ApiResponseImpl
        implements ApiResponse
{
    public final boolean success;
    @NonNull
    public final JsonValue data;
    /**
     * In milliseconds; the value is kept as given, with no range check.
     */
    public final long retryDelayMillis;

    public ApiResponseImpl(final boolean success, @NonNull final JsonValue data, final long retryDelayMillis)
    {
        this.success = success;
        this.data = data;
        this.retryDelayMillis = retryDelayMillis;
    }

    @NonNull
    public static ApiResponse create(final boolean success, @NonNull final JsonValue data, final long retryDelayMillis)
    {
        return new ApiResponseImpl(success, data, retryDelayMillis);
    }

    @Override
    public boolean isSuccess() {return success;}

    @NonNull
    @Override
    public JsonValue getData() {return data;}

    @Override
    public long getRetryDelayMillis() {return retryDelayMillis;}
}
