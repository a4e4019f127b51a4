package com.kochava.tracker.deeplinks;

import androidx.annotation.NonNull;

import app.deeplink.result.DeeplinkResult;
import app.json.JsonMap;
import app.json.JsonMapImpl;

/**
 * A processed deeplink: its destination.
 */
public final class Deeplink
        implements DeeplinkResult
{
    @NonNull
    public final String destination;

    public Deeplink(@NonNull final String destination, @NonNull final JsonMap data, @NonNull final String path)
    {
        this.destination = destination;
    }

    /**
     * @param data The deeplink data; its "destination" is the destination.
     * @param path The raw deeplink that was processed.
     * @return The deeplink.
     */
    @NonNull
    public static Deeplink a(@NonNull final JsonMap data, @NonNull final String path)
    {
        return new Deeplink(data.optString("destination", ""), data.copy(), path);
    }

    /**
     * @return The empty deeplink.
     */
    @NonNull
    public static Deeplink b()
    {
        return new Deeplink("", JsonMapImpl.newEmpty(), "");
    }

    @NonNull
    public String getDestination() {return destination;}
}
