/*
 * Reads the kvinit answer from a private JSON copy. Each getter fetches its section and wraps it
 * in a small anonymous view whose values fall back to defaults when a key or section is absent.
 * Time values arrive in seconds and leave as milliseconds through secondsToMillis. Toggle-style
 * and update sections read their flag once, when the getter is called, while the general, timing,
 * deeplinks and networking views read their map on every call.
 */
package app.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonArrayView;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.util.TimeUtils;

/**
 * The kvinit answer read from its JSON, section by section, with the first launch defaults:
 * nothing disabled, a deeplink timeout window of 1 to 30 seconds, no consent required.
 */
public final class EventRecordImpl
        implements EventRecord
{
    @NonNull
    public final JsonMap json;

    public EventRecordImpl(@NonNull final JsonMap json)
    {
        this.json = json;
    }

    /**
     * @param json The kvinit answer, or null for the defaults.
     * @return The record.
     */
    @NonNull
    public static EventRecord build(@Nullable final JsonMap json)
    {
        // The input is copied, so later changes to the caller's map do not change this record;
        // null gives an empty map, so every getter answers its default.
        return new EventRecordImpl(json != null ? json.copy() : JsonMapImpl.newEmpty());
    }

    @NonNull
    public JsonMap section(@NonNull final String name)
    {
        // Asks for the section with the flag set to true, and the getters use the result without a
        // null check, so a missing section has to come back as a usable map.
        return json.getMap(name, true);
    }

    public static long secondsToMillis(@NonNull final JsonMap map, @NonNull final String key, final double defaultSeconds)
    {
        // Example: a "retry_wait" of 90 gives 90000; a missing key uses the default seconds, so a
        // default of 60 gives 60000.
        return TimeUtils.toMillis(map.optDouble(key, defaultSeconds));
    }

    @NonNull
    public Toggle toggle(@NonNull final String name)
    {
        // A missing section or flag reads as enabled, so only an explicit false turns the section
        // off; the flag is captured now, so the returned toggle never changes afterwards.
        final boolean enabled = section(name).optBoolean("enabled", true);
        return new Toggle() {
            @Override
            public boolean isEnabled() {return enabled;}
        };
    }

    @NonNull
    @Override
    public AppConfig getAppConfig()
    {
        // Null when the answer has no identifier.
        final String identifier = section("app").optString("identifier", null);
        return new AppConfig() {
            @Override
            public String getIdentifier() {return identifier;}
        };
    }

    @NonNull
    @Override
    public General getGeneralConfig()
    {
        final JsonMap general = section("general");
        // Same missing-map rule as section, so both consent getters answer false when "consent" is
        // absent.
        final JsonMap consent = general.getMap("consent", true);
        return new General() {
            @Override
            public boolean getCheckIdentity() {return general.optBoolean("check_identity", false);}

            @Override
            public boolean getDebugMode() {return general.optBoolean("debug_mode", false);}

            @Override
            public boolean getRetainSession() {return general.optBoolean("retain_session", false);}

            @Override
            public boolean getSkipDeeplink() {return general.optBoolean("skip_deeplink", false);}

            @Override
            public boolean getGdprApplied() {return general.optBoolean("gdpr_applied", false);}

            @NonNull
            @Override
            public Consent getConsent()
            {
                return new Consent() {
                    @Override
                    public boolean isApplied() {return consent.optBoolean("applied", false);}

                    @Override
                    public boolean isRequired() {return consent.optBoolean("required", false);}
                };
            }

            @Override
            public boolean isSdkDisabled() {return general.optBoolean("sdk_disabled", false);}
        };
    }

    @NonNull
    @Override
    public Timing getTiming()
    {
        final JsonMap timing = section("timing");
        return new Timing() {
            @Override
            public long getOffset() {return secondsToMillis(timing, "offset", 0);}

            @NonNull
            @Override
            public JsonMap getOverrideUrls() {return timing.getMap("override_urls", true);}

            // The default of 4 * 60 * 60 seconds is four hours, returned as 14400000 milliseconds.
            @Override
            public long getRefreshMinimumMillis() {return secondsToMillis(timing, "refresh_minimum", 4 * 60 * 60);}

            @Override
            public long getRetryWaitMillis() {return secondsToMillis(timing, "retry_wait", 60);}
        };
    }

    @NonNull
    @Override
    public Toggle getSessionConfig() {return toggle("session");}

    @NonNull
    @Override
    public Toggle getPushConfig() {return toggle("push");}

    @NonNull
    @Override
    public Update getUpdateConfig()
    {
        final boolean enabled = section("update").optBoolean("enabled", true);
        return new Update() {
            @Override
            public boolean isUpdateEnabled() {return enabled;}
        };
    }

    @NonNull
    @Override
    public Toggle getInternalConfig() {return toggle("internal");}

    @NonNull
    @Override
    public Toggle getAttributionConfig() {return toggle("attribution");}

    @NonNull
    @Override
    public Deeplinks getDeeplinks()
    {
        final JsonMap deeplinks = section("deeplinks");
        return new Deeplinks() {
            @Override
            public boolean isDeferredAllowed() {return deeplinks.optBoolean("allow_deferred", true);}

            // With no deeplinks section the window runs from 1000 to 30000 milliseconds.
            @Override
            public long getTimeoutMinimumMillis() {return secondsToMillis(deeplinks, "timeout_minimum", 1);}

            @Override
            public long getTimeoutMaximumMillis() {return secondsToMillis(deeplinks, "timeout_maximum", 30);}
        };
    }

    @NonNull
    @Override
    public Networking getNetworking()
    {
        final JsonMap networking = section("networking");
        return new Networking() {
            @NonNull
            @Override
            public long[] getRetryPolicy()
            {
                final JsonArrayView seconds = networking.getArray("retry_waterfall", true);
                // An empty or missing waterfall gives four default waits: 7, 30, 300 and 1800
                // seconds, in milliseconds.
                if (seconds.length() == 0) {
                    return new long[] {7000L, 30000L, 300000L, 1800000L};
                }
                final long[] millis = new long[seconds.length()];
                for (int i = 0; i < millis.length; i++) {
                    // Each entry is converted on its own, and an entry that cannot be read as a
                    // number falls back to 0. Example: [1, 2.5] gives {1000, 2500}.
                    millis[i] = TimeUtils.toMillis(seconds.optDouble(i, 0d));
                }
                return millis;
            }

            @NonNull
            @Override
            public JsonArrayView getInitUrls() {return networking.getArray("init_urls", true);}
        };
    }

    @NonNull
    @Override
    public JsonMap toJson()
    {
        // Returns a copy, so a caller that stores or edits it cannot change this record.
        return json.copy();
    }
}
