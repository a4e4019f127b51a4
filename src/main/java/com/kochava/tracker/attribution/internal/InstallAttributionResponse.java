/*
 * Holds one install attribution record as three final fields and converts it to and from a JSON
 * map with the keys retrieved, first_install and data. notRetrieved gives the starting record,
 * create gives a retrieved one, and fromJson restores what toJson wrote. The same three fields
 * answer both implemented interfaces.
 */
package com.kochava.tracker.attribution.internal;

import androidx.annotation.NonNull;

import app.attribution.AttributionApi;
import app.attribution.AttributionSource;
import app.json.JsonMap;
import app.json.JsonMapImpl;

/**
 * The install attribution record: whether it was retrieved, first install or reinstall, and the
 * campaign data (with any deferred deeplink under "deferred_deeplink").
 */
public final class InstallAttributionResponse
        implements AttributionApi, AttributionSource
{
    public final boolean retrieved;
    public final boolean firstInstall;
    @NonNull
    public final JsonMap data;

    public InstallAttributionResponse(final boolean retrieved, final boolean firstInstall, @NonNull final JsonMap data)
    {
        this.retrieved = retrieved;
        this.firstInstall = firstInstall;
        this.data = data;
    }

    /**
     * @return The record before any attribution was retrieved.
     */
    @NonNull
    public static InstallAttributionResponse notRetrieved()
    {
        // Empty data and first install; for this record isSupported and isReinstall are false,
        // while isFirstLaunch is true.
        return new InstallAttributionResponse(false, true, JsonMapImpl.newEmpty());
    }

    /**
     * @return A retrieved record.
     */
    @NonNull
    public static InstallAttributionResponse create(final boolean firstInstall, @NonNull final JsonMap data)
    {
        return new InstallAttributionResponse(true, firstInstall, data.copy());
    }

    /**
     * @return The record stored by {@link #toJson()}.
     */
    @NonNull
    public static InstallAttributionResponse fromJson(@NonNull final JsonMap json)
    {
        // A missing retrieved reads as false and a missing first_install as true, so an empty map
        // comes back like notRetrieved().
        return new InstallAttributionResponse(json.optBoolean("retrieved", false),
                                              json.optBoolean("first_install", true),
                                              json.getMap("data", true));
    }

    @Override
    public boolean isRetrieved() {return retrieved;}

    @Override
    public boolean isFirstInstall() {return firstInstall;}

    @NonNull
    @Override
    public JsonMap getData() {return data.copy();}

    @NonNull
    @Override
    public JsonMap toJson()
    {
        final JsonMap json = JsonMapImpl.newEmpty();
        json.putBoolean("retrieved", retrieved);
        json.putBoolean("first_install", firstInstall);
        json.putMap("data", data);
        return json;
    }

    @Override
    public boolean isSupported() {return retrieved;}

    /**
     * Needs a retrieved answer as well as first_install false. retrieved true with firstInstall
     * false gives true; a not-retrieved record gives false whatever firstInstall holds.
     */
    @Override
    public boolean isReinstall() {return retrieved && !firstInstall;}

    /**
     * Unlike isReinstall, this ignores retrieved, so notRetrieved() reports a first launch.
     */
    @Override
    public boolean isFirstLaunch() {return firstInstall;}
}
