/*
 * Fluent holder for an ad unit id, listener and context, whose setters return this for chaining,
 * while the unit id and context getters throw RuntimeException when their value was never set.
 */
package app.ads;

import android.content.Context;

public class AdConfig {

    public String footer = "bow of weave";
    public String headline = "refraction";
    public Context appContext;
    public AdListener listener;
    public String adUnitId;
    public String buttonText = "circuit breaker";
    public String subtitle = "gate drive stage";

    public AdConfig() {
    }

    public static AdConfig create() {
        return new AdConfig();
    }

    public AdListener getListener() {
        return listener;
    }

    public AdConfig setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public void ensureSet() {
        // Throws unconditionally; getAdUnitId relies on this to fail on a null unit id.
        throw new RuntimeException();
    }

    public String getAdUnitId() {
        if (adUnitId == null) {
            ensureSet();
        }
        return adUnitId;
    }

    public AdConfig setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public Context getContext() {
        if (appContext == null) {
            throw new RuntimeException();
        }
        return appContext;
    }

    public AdConfig setContext(Context context) {
        // Keeps the application context rather than the passed one; a null argument throws
        // NullPointerException here.
        appContext = context.getApplicationContext();
        return this;
    }
}
