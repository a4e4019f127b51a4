package app.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonArrayView;
import app.json.JsonMap;

/**
 * The kvinit answer as read-only sections. Every section answers its defaults when the answer
 * leaves it out, so the tracker runs before kvinit ever answered.
 */
public interface EventRecord
{
    @NonNull
    AppConfig getAppConfig();

    @NonNull
    General getGeneralConfig();

    /**
     * Same as {@link #getGeneralConfig()}.
     */
    @NonNull
    default General getGeneral() {return getGeneralConfig();}

    @NonNull
    Timing getTiming();

    @NonNull
    Toggle getSessionConfig();

    @NonNull
    Toggle getPushConfig();

    /**
     * Same as {@link #getPushConfig()}.
     */
    @NonNull
    default Toggle getPush() {return getPushConfig();}

    @NonNull
    Update getUpdateConfig();

    @NonNull
    Toggle getInternalConfig();

    @NonNull
    Toggle getAttributionConfig();

    @NonNull
    Deeplinks getDeeplinks();

    @NonNull
    Networking getNetworking();

    /**
     * @return The answer as it was received, to store it.
     */
    @NonNull
    JsonMap toJson();

    /**
     * "app" section.
     */
    interface AppConfig
    {
        /**
         * @return "identifier", or null.
         */
        @Nullable
        String getIdentifier();
    }

    /**
     * "general" section.
     */
    interface General
    {
        /**
         * Each flag in this section reads false when the answer leaves it out.
         */
        boolean getCheckIdentity();

        boolean getDebugMode();

        boolean getRetainSession();

        boolean getSkipDeeplink();

        boolean getGdprApplied();

        /**
         * @return The "consent" part: whether consent applies and is required.
         */
        @NonNull
        Consent getConsent();

        /**
         * True when the answer switches the SDK off. False when the flag is left out.
         */
        boolean isSdkDisabled();
    }

    /**
     * "general.consent" part.
     */
    interface Consent
    {
        /**
         * @return True when consent applies to this app ("applied").
         */
        boolean isApplied();

        /**
         * @return True when consent must be granted before sending ("required").
         */
        boolean isRequired();
    }

    /**
     * "timing" section.
     */
    interface Timing
    {
        /**
         * @return The server clock offset in milliseconds ("offset", seconds).
         */
        long getOffset();

        /**
         * @return Endpoint urls that replace the defaults, keyed by endpoint key ("override_urls").
         */
        @NonNull
        JsonMap getOverrideUrls();

        /**
         * @return How long a kvinit answer stays fresh, in milliseconds ("refresh_minimum", seconds).
         */
        long getRefreshMinimumMillis();

        /**
         * @return How long the retry timer waits, in milliseconds ("retry_wait", seconds).
         */
        long getRetryWaitMillis();
    }

    /**
     * A section that can be switched off ("enabled").
     */
    interface Toggle
    {
        /**
         * True unless the section says "enabled": false. A missing section also counts as on.
         */
        boolean isEnabled();
    }

    /**
     * "update" section.
     */
    interface Update
    {
        /**
         * Same rule as Toggle: on unless "enabled" is false.
         */
        boolean isUpdateEnabled();
    }

    /**
     * "deeplinks" section.
     */
    interface Deeplinks
    {
        /**
         * True when the answer leaves "allow_deferred" out.
         */
        boolean isDeferredAllowed();

        /**
         * Lower bound of the deeplink timeout window: 1 second, that is 1000, when left out.
         */
        long getTimeoutMinimumMillis();

        /**
         * Upper bound of the window: 30 seconds, that is 30000, when left out.
         */
        long getTimeoutMaximumMillis();
    }

    /**
     * "networking" section.
     */
    interface Networking
    {
        /**
         * @return The retry waterfall in milliseconds ("retry_waterfall", seconds).
         */
        @NonNull
        long[] getRetryPolicy();

        /**
         * @return The init urls to rotate through ("init_urls"), empty for none.
         */
        @NonNull
        JsonArrayView getInitUrls();
    }
}
