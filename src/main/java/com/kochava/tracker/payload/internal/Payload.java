/*
 * One queued request of an endpoint kind that can be stored as a JSON map and sent over HTTP. The
 * factories build the data for each use, and fromJson restores what toJson stored. fill lets the
 * SDK state write its params into the envelope and data. send posts the toJson form to the
 * payload's own url, or else to the kind's url, and reports success, the answer body and a retry
 * delay. fill and toJson both lock the payload, so serialization does not run while fill is
 * writing.
 */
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
    public static Payload createWithUrl(@NonNull final Endpoint type,
                                        final long startTimeMillis,
                                        final long count,
                                        final long createdMillis,
                                        @NonNull final Uri url)
    {
        // The data starts empty; fill and the target url supply what this request carries.
        return new Payload(type, startTimeMillis, count, createdMillis, url, JsonMapImpl.newEmpty());
    }

    /**
     * A push token payload, with the current session.
     */
    @NonNull
    public static Payload createWithSession(@NonNull final Endpoint type,
                                            final long startTimeMillis,
                                            final long count,
                                            final long createdMillis,
                                            @Nullable final String sessionId,
                                            final long sessionValue,
                                            @NonNull final String sessionType)
    {
        final JsonMap data = JsonMapImpl.newEmpty();
        // An unknown session id is left out of the map instead of being written as null.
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
        // Stores data.copy() rather than the caller's map; the other factories build their own
        // maps.
        return new Payload(type, startTimeMillis, count, createdMillis, null, data.copy());
    }

    /**
     * @return The payload stored by {@link #toJson()}.
     */
    @NonNull
    public static Payload fromJson(@NonNull final JsonMap json)
    {
        // A missing or unknown action key falls back to Event. The loop does not break, so the
        // last matching endpoint in declaration order is kept.
        Endpoint type = Endpoint.Event;
        for (final Endpoint endpoint : Endpoint.values()) {
            if (endpoint.key.equals(json.optString("action", ""))) {
                type = endpoint;
            }
        }
        // The null default brings back a payload stored without a url with url null, so send uses
        // the kind's url.
        final String url = json.optString("url", null);
        final Payload payload = new Payload(type,
                                            json.optLong("start_time", 0L),
                                            json.optLong("count", 0L),
                                            json.optLong("created", 0L),
                                            url != null ? Uri.parse(url) : null,
                                            json.getMap("data", true));
        // envelope is final, so the stored entries are copied into it rather than assigned.
        payload.envelope.putAll(json.getMap("envelope", true));
        return payload;
    }

    @NonNull
    @Override
    public Endpoint getType() {return type;}

    /**
     * Adds the SDK state's params and data points.
     */
    @Override
    public synchronized void fill(@NonNull final Context context, @NonNull final SdkState sdkState)
    {
        // Hands this payload, its envelope and its data to the SDK state, which does the filling;
        // firstLaunch comes from the state's own params.
        sdkState.fillPayload(context, this, sdkState.getParams().firstLaunch, envelope, data);
    }

    /**
     * Posts {@link #toJson()} to the url; a 2xx answer whose body is a JSON object succeeds. A
     * failure waits the retry policy's entry for this attempt (the last one past its end).
     */
    @NonNull
    @Override
    public ApiResponse send(@NonNull final Context context, final int attempts, @NonNull final long[] retryPolicy)
    {
        // Picks the delay for this attempt. With policy {5, 10, 30}, attempts 1 gives 5, 2 gives
        // 10, and 4 or more gives 30. attempts 0 gives index max(0, -1) = 0, so 5. An empty policy
        // gives -1.
        final long retryDelay = retryPolicy.length == 0 ? -1L
                : retryPolicy[Math.max(0, Math.min(attempts, retryPolicy.length) - 1)];
        HttpURLConnection connection = null;
        try {
            // A payload's own url, such as a click url, takes the place of the kind's url.
            connection = (HttpURLConnection) new URL((url != null ? url : type.getUrl()).toString()).openConnection();
            // A connect or read that takes longer than 30 seconds throws and ends in the catch as
            // a failure with the retry delay.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Try-with-resources closes the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(toJson().toString().getBytes(StandardCharsets.UTF_8));
            }
            final int code = connection.getResponseCode();
            // HttpURLConnection gives a 4xx or 5xx body only through getErrorStream, which may be
            // null, while getInputStream would throw for those codes.
            final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // A missing stream leaves answer null, which then counts as a failure even on a 2xx
            // code.
            final JsonMap answer = in != null ? JsonMapImpl.parseOr(read(in), false) : null;
            // code / 100 == 2 covers 200 to 299; for example 302 gives 3 and fails. Success
            // reports -1 as its delay.
            if (code / 100 == 2 && answer != null) {
                return ApiResponseImpl.create(true, ObjectValue.ofObject(answer), -1L);
            }
            return ApiResponseImpl.create(false,
                                          ObjectValue.ofObject(answer != null ? answer : JsonMapImpl.newEmpty()),
                                          retryDelay);
        } catch (final Exception e) {
            // Any exception, from a malformed url to a timeout or an unreadable body, becomes a
            // failure with an empty answer and the same retry delay.
            return ApiResponseImpl.create(false, ObjectValue.ofObject(JsonMapImpl.newEmpty()), retryDelay);
        } finally {
            // Disconnecting in finally releases the connection on every path; connection is still
            // null when building the URL or opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    public static String read(@NonNull final InputStream in) throws IOException
    {
        // Closes the stream it is given, so the caller must not use it afterwards.
        try (InputStream stream = in) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoding happens once, after all chunks are joined, so a UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return bytes.toString("UTF-8");
        }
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
        // url is written only when set, so fromJson reads it back as null.
        if (url != null) {
            json.putString("url", url.toString());
        }
        json.putMap("envelope", envelope);
        json.putMap("data", data);
        return json;
    }
}
