package com.kochava.tracker.payload.internal;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deeplink.gate.SdkState;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.json.ObjectValue;
import app.network.Endpoint;
import app.queue.QueueEntry;
import app.sdk.core.network.internal.ApiResponse;
import app.sdk.core.network.internal.ApiResponseImpl;

/**
 * A payload of a kind: when it was made, the launch count, the url it goes to when that is not
 * its kind's url, and its data. fill() adds the SDK state's params and data points; send() posts
 * it as JSON.
 */
public final class Payload
        implements QueueEntry
{
    @NonNull
    public final Endpoint type;
    public final long startTimeMillis;
    public final long count;
    public final long createdMillis;
    /**
     * Null: the kind's url.
     */
    @Nullable
    public final Uri url;
    @NonNull
    public final JsonMap data;
    /**
     * What fill() adds; sent with the data.
     */
    @NonNull
    public final JsonMap envelope = JsonMapImpl.newEmpty();

    public Payload(@NonNull final Endpoint type,
                   final long startTimeMillis,
                   final long count,
                   final long createdMillis,
                   @Nullable final Uri url,
                   @NonNull final JsonMap data)
    {
        this.type = type;
        this.startTimeMillis = startTimeMillis;
        this.count = count;
        this.createdMillis = createdMillis;
        this.url = url;
        this.data = data;
    }

    /**
     * A payload sent to the given url (a smartlink query or a click url).
     */
    @NonNull
    public static Payload n(@NonNull final Endpoint type,
                            final long startTimeMillis,
                            final long count,
                            final long createdMillis,
                            @NonNull final Uri url)
    {
        return new Payload(type, startTimeMillis, count, createdMillis, url, JsonMapImpl.newEmpty());
    }

    /**
     * A push token payload, with the current session.
     */
    @NonNull
    public static Payload o(@NonNull final Endpoint type,
                            final long startTimeMillis,
                            final long count,
                            final long createdMillis,
                            @Nullable final String sessionId,
                            final long sessionValue,
                            @NonNull final String sessionType)
    {
        final JsonMap data = JsonMapImpl.newEmpty();
        if (sessionId != null) {
            data.putString("session_id", sessionId);
        }
        data.putLong("session_value", sessionValue);
        data.putString("session_type", sessionType);
        return new Payload(type, startTimeMillis, count, createdMillis, null, data);
    }

    /**
     * A payload with the given data, sent to its kind's url.
     */
    @NonNull
    public static Payload create(@NonNull final Endpoint type,
                                 final long startTimeMillis,
                                 final long count,
                                 final long createdMillis,
                                 @NonNull final JsonMap data)
    {
        return new Payload(type, startTimeMillis, count, createdMillis, null, data.copy());
    }

    /**
     * @return The payload stored by {@link #toJson()}.
     */
    @NonNull
    public static Payload fromJson(@NonNull final JsonMap json)
    {
        Endpoint type = Endpoint.Event;
        for (final Endpoint endpoint : Endpoint.values()) {
            if (endpoint.key.equals(json.optString("action", ""))) {
                type = endpoint;
            }
        }
        final String url = json.optString("url", null);
        final Payload payload = new Payload(type,
                                            json.optLong("start_time", 0L),
                                            json.optLong("count", 0L),
                                            json.optLong("created", 0L),
                                            url != null ? Uri.parse(url) : null,
                                            json.getMap("data", true));
        payload.envelope.putAll(json.getMap("envelope", true));
        return payload;
    }

    @NonNull
    @Override
    public Endpoint getType() {return type;}

    @Override
    public void fill(@NonNull final Context context, @NonNull final SdkState sdkState)
    {
        // TODO(issue 5): fill the envelope (app/device ids, sdk version, times, count, ...) and
        //  data from context and sdkState, e.g. through sdkState.dispatch(context, this, ..., envelope, data).
    }

    @NonNull
    @Override
    public ApiResponse send(@NonNull final Context context, final int attempts, @NonNull final long[] retryPolicy)
    {
        // TODO(issue 5): POST toJson()'s action/envelope/data as JSON to (url != null ? url :
        //  type.getUrl()) over HttpURLConnection; success on 2xx with a parsed body; the retry
        //  delay is retryPolicy[min(attempts, length) - 1] on failure.
        return ApiResponseImpl.create(false, ObjectValue.ofObject(JsonMapImpl.newEmpty()), -1L);
    }

    @NonNull
    @Override
    public synchronized JsonMap toJson()
    {
        final JsonMap json = JsonMapImpl.newEmpty();
        json.putString("action", type.key);
        json.putLong("start_time", startTimeMillis);
        json.putLong("count", count);
        json.putLong("created", createdMillis);
        if (url != null) {
            json.putString("url", url.toString());
        }
        json.putMap("envelope", envelope);
        json.putMap("data", data);
        return json;
    }
}
