package com.kochava.tracker.deeplinks;

import androidx.annotation.NonNull;

import app.deeplink.result.DeeplinkResult;
import app.json.JsonMap;

/**
 * A processed deeplink: its destination.
 */
public final class Deeplink
        implements DeeplinkResult
{
    @NonNull
    public final String destination;

    public Deeplink(@NonNull final String destination)
    {
        this.destination = destination;
    }

    /**
     * @param data The deeplink data; its "destination" is the destination.
     * @param path The raw deeplink that was processed.
     * @return The deeplink.
     */
    @NonNull
    public static Deeplink fromData(@NonNull final JsonMap data, @NonNull final String path)
    {
        // A missing "destination" gives "", the same destination as empty().
        return new Deeplink(data.optString("destination", ""));
    }

    /**
     * @return The empty deeplink.
     */
    @NonNull
    public static Deeplink empty()
    {
        return new Deeplink("");
    }

    @NonNull
    public String getDestination() {return destination;}
}
