/*
 * Keeps the app id, the path and a time in seconds for a deeplink an instant app was opened with.
 * getResponse gives them back as a JSON map under app_id, path and time.
 */
package com.kochava.tracker.deeplinks.internal;

import androidx.annotation.NonNull;

import app.deeplink.task.DeeplinkResponseSource;
import app.json.JsonMap;
import app.json.JsonMapImpl;

/**
 * The deeplink an instant app was opened with, kept for the full app.
 */
public final class InstantAppDeeplink
        implements DeeplinkResponseSource
{
    @NonNull
    public final String appId;
    @NonNull
    public final String path;
    public final long timeSeconds;

    public InstantAppDeeplink(@NonNull final String appId, @NonNull final String path, final long timeSeconds)
    {
        this.appId = appId;
        this.path = path;
        this.timeSeconds = timeSeconds;
    }

    @NonNull
    public static DeeplinkResponseSource create(@NonNull final String appId, @NonNull final String path, final long timeSeconds)
    {
        return new InstantAppDeeplink(appId, path, timeSeconds);
    }

    @Override
    public JsonMap getResponse()
    {
        // A new map is built on each call, so a caller that changes the returned map leaves this
        // object and later responses unchanged.
        final JsonMap json = JsonMapImpl.newEmpty();
        json.putString("app_id", appId);
        json.putString("path", path);
        json.putLong("time", timeSeconds);
        return json;
    }
}
