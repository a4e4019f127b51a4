package app.queue;

import android.content.Context;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.json.JsonMap;
import app.network.Endpoint;
import app.sdk.core.network.internal.ApiResponse;

/**
 * One payload: a kind, its envelope and body, filled from the SDK state and sent to its
 * endpoint. Queues store it as JSON so it survives a restart.
 */
public interface QueueEntry
{
    /**
     * The kind of the payload, which is also the endpoint send posts it to. A queue restores it
     * from the stored JSON along with the body.
     */
    @NonNull
    Endpoint getType();

    /**
     * Fills the payload from the context and the SDK state's params and data points.
     */
    void fill(@NonNull Context context, @NonNull SdkState sdkState);

    /**
     * Sends the payload over HTTP; never throws, a failure answers a failed response.
     *
     * @param context     The context.
     * @param attempts    The attempt number, from 1.
     * @param retryPolicy The retry waterfall in milliseconds.
     * @return The answer.
     */
    @NonNull
    ApiResponse send(@NonNull Context context, int attempts, @NonNull long[] retryPolicy);

    /**
     * @return The payload as JSON, restored by {@code Payload.fromJson}.
     */
    @NonNull
    JsonMap toJson();
}
