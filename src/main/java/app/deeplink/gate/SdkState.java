package app.deeplink.gate;

import androidx.annotation.NonNull;

import app.network.Endpoint;

import java.util.List;

/**
 * The live SDK state payloads are built from: the init params, the identity params (the data
 * points) and the endpoint gates.
 */
public interface SdkState
        extends DeeplinkGate
{
    /**
     * @return The init params.
     */
    @NonNull
    InitParams getParams();

    /**
     * @return The identity params, also the payloads' data points.
     */
    @NonNull
    IdentityParams getIdentityParams();

    /**
     * Same as {@link #getIdentityParams()}.
     */
    @NonNull
    default IdentityParams dataPoints() {return getIdentityParams();}

    /**
     * Same as {@link #getIdentityParams()}.
     */
    @NonNull
    default IdentityParams getDataPoints() {return getIdentityParams();}

    /**
     * Setters here change the live state that later payloads are built from.
     */
    void setCheckIdentity(boolean checkIdentity);

    void setDebugMode(boolean debugMode);

    /**
     * Endpoints that kvinit switched off; they are refused by isPayloadAllowed.
     */
    void setDisabledFeatures(@NonNull List<Endpoint> disabledFeatures);

    void setRetainSession(boolean retainSession);

    void setSkipDeeplink(boolean skipDeeplink);

    /**
     * Data points the active privacy profiles keep out of payloads.
     */
    void setDeniedDataPoints(@NonNull List<String> deniedDataPoints);

    /**
     * False holds every payload (consent, sleep).
     */
    void setTrackingEnabled(boolean trackingEnabled);

    /**
     * In milliseconds, going by the parameter name.
     */
    void setLaunchTime(long launchTimeMillis);

    /**
     * @return False for a disabled endpoint and, except for Init, while tracking is held.
     */
    @Override
    boolean isPayloadAllowed(@NonNull Endpoint payloadType);
}
