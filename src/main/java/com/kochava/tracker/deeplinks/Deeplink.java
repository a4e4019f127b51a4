package com.kochava.tracker.deeplinks;

import androidx.annotation.NonNull;

import app.deeplink.result.DeeplinkResult;
import app.json.JsonMap;
import app.json.JsonMapImpl;

/**
 * A processed deeplink: its destination and the data the backend gave with it.
 */
public final class Deeplink
        implements DeeplinkResult
{
    @NonNull
    public final String destination;
    @NonNull
    public final JsonMap data;
    @NonNull
    public final String path;

    public Deeplink(@NonNull final String destination, @NonNull final JsonMap data, @NonNull final String path)
    {
        this.destination = destination;
        this.data = data;
        this.path = path;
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

    @NonNull
    public JsonMap getData() {return data.copy();}

    @NonNull
    public String getPath() {return path;}

    @NonNull
    public JsonMap toJson()
    {
        final JsonMap json = JsonMapImpl.newEmpty();
        json.putString("destination", destination);
        json.putMap("raw", data);
        return json;
    }
}
